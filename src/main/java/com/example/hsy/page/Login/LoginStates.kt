/*
 * Thin getters and one setter over the login screen's MutableState holders. Reading .value inside
 * a composable subscribes it to changes, and setCountingDown's write recomposes those readers.
 */
package com.example.hsy.page.Login

import androidx.compose.runtime.MutableState

// 读写登录页的输入与倒计时状态
internal fun getPhoneNumber(state: MutableState<String>): String = state.value

internal fun phoneNumberValue(state: MutableState<String>): String = state.value

internal fun getCodeNumber(state: MutableState<String>): String = state.value

internal fun passwordValue(state: MutableState<String>): String = state.value

internal fun isCountingDown(state: MutableState<Boolean>): Boolean = state.value

internal fun setCountingDown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun getSecondsLeft(state: MutableState<Int>): Int = state.value
