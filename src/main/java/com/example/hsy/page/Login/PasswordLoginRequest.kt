/*
 * Reads the current phone number and password from their Compose states and passes them to
 * ApiRepository.passwordLogin. It returns that call's UserData, or its null, unchanged.
 */
package com.example.hsy.page.Login

import androidx.compose.runtime.MutableState
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.UserData

 internal suspend fun passwordLoginRequest(
    apiRepository: ApiRepository,
    phoneNumberState: MutableState<String>,
    passwordState: MutableState<String>,
): UserData?{
    return apiRepository.passwordLogin(
        mobile = phoneNumberValue(phoneNumberState),
        password = passwordValue(passwordState)
    )
}
