/*
 * Resets the password through the repository from a suspend call, reading the phone, code and
 * password states only when invoked so their latest values are sent.
 */
package com.example.hsy.page.Login

import androidx.compose.runtime.MutableState
import com.example.hsy.network.ApiRepository

/** 调用网络仓库以重置密码 */
private class ResetPasswordRequest(
    private val repository: ApiRepository,
    private val phone: MutableState<String>,
    private val code: MutableState<String>,
    private val password: MutableState<String>
) {
    suspend operator fun invoke(): Boolean {
        return repository.resetPassword(phone.value, code.value, password.value)
    }
}
