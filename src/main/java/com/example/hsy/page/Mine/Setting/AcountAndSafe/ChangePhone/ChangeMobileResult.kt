/*
 * Reads the mobile and code state values at call time and returns the repository's nullable
 * Boolean result unchanged.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import androidx.compose.runtime.MutableState

import com.example.hsy.network.ApiRepository

suspend fun changeMobileResult(apiRepository: ApiRepository, mobile: MutableState<String>, code: MutableState<Int>): Boolean? {
    return apiRepository.changeMobile(
        mobile.value,
        code.value
    )
}
