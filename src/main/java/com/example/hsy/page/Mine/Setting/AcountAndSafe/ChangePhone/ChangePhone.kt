/*
 * Runs a phone-number change request on the IO dispatcher, then toasts the outcome and, on
 * success, leaves the current screen.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.example.hsy.network.ApiRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun changePhone(
    context: Context,
    navController: NavController?,
    apiRepository: ApiRepository,
    mobileState: MutableState<String>,
    codeState: MutableState<Int>
) {
    try {
        // Only the request leaves the caller's thread; the toasts and navigation below run back on
        // it.
        val success = withContext(Dispatchers.IO) {
            changeMobileResult(apiRepository, mobileState, codeState)
        }
        // Anything but true counts as a failure.
        if (success == true) {
            Log.d("ChangePhoneScreen", "changePhone result: $success")
            Toast.makeText(context, "手机号已更改", Toast.LENGTH_SHORT).show()
            // With a null navController the toast still shows but nothing is popped.
            navController?.popBackStack()
        } else {
            Toast.makeText(context, "手机号更改失败", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        // Request errors end here as a network-error toast rather than propagating to the caller.
        Log.e("ChangePhoneScreen", "changePhone error", e)
        Toast.makeText(context, "网络异常，更改失败", Toast.LENGTH_SHORT).show()
    }
}
