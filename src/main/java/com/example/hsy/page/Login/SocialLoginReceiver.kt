/*
 * Handles a broadcast carrying a social-login result. It parses the optional social JSON extra
 * into UserData, logs that data with tokens masked, then navigates by the integer bizCode extra.
 * The parsed data is only logged; navigation depends on bizCode alone, and a null NavController
 * means no navigation happens.
 */
package com.example.hsy.page.Login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.navigation.NavController
import com.example.hsy.network.UserData
import org.json.JSONObject

class SocialLoginReceiver(
    private val navController: NavController?
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing extra yields -1 and a null intent yields null; neither matches a branch below,
        // so nothing navigates.
        val bizCode = intent?.getIntExtra("bizCode", -1)
        val social = intent?.getStringExtra("social")

        var socialData: UserData? = null
        if (!social.isNullOrEmpty()) {
            try {
                val jsonObj = JSONObject(social)
                // Absent keys become 0 for userId and empty strings otherwise, which takeIf turns
                // into null. A malformed string throws and leaves socialData null.
                socialData = UserData(
                    bizCode = jsonObj.optString("bizCode"),
                    userId = jsonObj.optInt("userId"),
                    openid = jsonObj.optString("openid").takeIf { it.isNotEmpty() },
                    accessToken = jsonObj.optString("accessToken").takeIf { it.isNotEmpty() },
                    refreshToken = jsonObj.optString("refreshToken").takeIf { it.isNotEmpty() },
                    expiresTime = jsonObj.optString("expiresTime").takeIf { it.isNotEmpty() }
                )
                Log.d("LogInScreen", "=== 微信登录回调数据 ===")
                Log.d("LogInScreen", "bizCode: $bizCode")
                Log.d("LogInScreen", "userId: ${socialData.userId}")
                Log.d("LogInScreen", "openid: ${socialData.openid}")
                // Only whether a token exists is logged, as "***" or null, never its value.
                Log.d("LogInScreen", "accessToken: ${socialData.accessToken?.let { "***" }}")
                Log.d("LogInScreen", "refreshToken: ${socialData.refreshToken?.let { "***" }}")
                Log.d("LogInScreen", "expiresTime: ${socialData.expiresTime}")
                Log.d("LogInScreen", "========================")
            } catch (e: Exception) {
                Log.e("LogInScreen", "解析 social JSON 出错", e)
            }
        }

        Log.d("LogInScreen", "Broadcast callback: bizCode=$bizCode, social=$socialData")

        // 实际跳转
        Log.d("LogInScreen", "准备根据 bizCode 跳转：$bizCode")

        if (bizCode == 430) {  // 没有手机号码
            Log.d("LogInScreen", "跳转到绑定手机页面")
            navController?.navigate("bind_phone")
        }
        if (bizCode == 0) {  // 登录成功，返回到我的页面
            Log.d("LogInScreen", "登录成功，返回到我的页面")
            // With inclusive set to false, the stack is popped back to the "mine" entry, which
            // stays on top.
            navController?.popBackStack("mine", false)
        }
    }
}
