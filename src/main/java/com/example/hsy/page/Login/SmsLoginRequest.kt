/*
 * Bundles the phone and code state holders so a caller can run the SMS login with one suspend
 * call, which reads both values at the moment it is called.
 */
package com.example.hsy.page.Login

import androidx.compose.runtime.MutableState
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.UserData

class SmsLoginRequest(
    private val apiRepository: ApiRepository,
    private val phoneNumberState: MutableState<String>,
    private val codeNumberState: MutableState<String>
) {


    suspend fun smsLogin(): UserData? {

        return apiRepository.smsLogin(getPhoneNumber(phoneNumberState), getCodeNumber(codeNumberState))
    }

}
