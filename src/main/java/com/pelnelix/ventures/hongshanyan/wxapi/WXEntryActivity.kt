/*
 * Receives what WeChat sends back to the app and sends the user on to MainActivity. onCreate hands
 * the launching intent to the WeChat API, which calls onReq or onResp here. It then looks for an
 * hsyapp link, first in the intent's data and then in any string extra, and forwards a match to
 * MainActivity. With no link it opens MainActivity plainly. An auth response is exchanged with the
 * backend on an IO coroutine, saved through AuthManager and announced by a broadcast limited to
 * this package; share and other responses just close the page.
 */
package com.pelnelix.ventures.hongshanyan.wxapi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.example.hsy.model.AuthData
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.BodyModel.SocialPlatformLoginReq
import com.example.hsy.network.NetworkService
import com.example.hsy.page.MainActivity
import com.example.hsy.util.AuthManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 微信登录与分享回调 Activity
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        // 微信开放平台的 AppID
        const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    }

    /**
     * Both the WeChat dispatch and the link search run on every launch, so one intent can reach
     * onResp and also start MainActivity through one of the link paths.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        Log.d("WXEntryActivity", "=== WXEntryActivity onCreate ===")

        // 注册微信事件
        val wxapi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false)
        // Passing this as the handler makes the SDK call onReq or onResp on this activity when the
        // intent carries a WeChat message.
        wxapi.handleIntent(intent, this)
        
        // Either link path sets this, which skips the later branches; once it is true, that path
        // has already called finish.
        var extInfoProcessed = false
        
        // Only the hsyapp scheme counts here; data with another scheme falls through to the extras
        // search.
        if (intent?.data != null && intent.data?.scheme == "hsyapp") {
            Log.d("WXEntryActivity", "检测到标准 Deep Link，转发至 MainActivity")
            forwardToMainActivity(intent)
            extInfoProcessed = true
        }
        
        // 没有标准 Deep Link 时再检查 Bundle
        if (!extInfoProcessed) {
            // 尝试从 Intent extras 中提取
            intent?.extras?.let { extras ->
                val keySet = extras.keySet()
                // Keys are scanned in the Bundle's own order and the first matching string wins;
                // getString returns null for values that are not strings, so those are skipped.
                for (key in keySet) {
                    val value = extras.getString(key)
                    if (!value.isNullOrEmpty() && value.contains("hsyapp://")) {
                        Log.d("WXEntryActivity", "在 Bundle key='$key' 中找到 Deep Link: $value")
                        // The whole value must parse as an hsyapp URI; if the link sits after
                        // other text, the parsed scheme differs, nothing is started, and the page
                        // still finishes.
                        handleExtInfo(value)
                        extInfoProcessed = true
                        break
                    }
                }
            }
        }
        
        // 都没有找到 Deep Link 时启动首页并关闭
        if (!extInfoProcessed) {
            Log.d("WXEntryActivity", "未找到 Deep Link，启动首页")
            // finish sits in finally, so the page closes whether or not MainActivity could be
            // started.
            try {
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TOP removes any activities above an existing MainActivity in its task
                // before the launch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            } catch (e: Exception) {
                Log.e("WXEntryActivity", "启动失败", e)
            } finally {
                finish()
            }
        }
    }
    
    /**
     * Starts MainActivity with the parsed link as its data. A scheme other than hsyapp or a parse
     * error starts nothing, and finish sits outside the try, so the page closes in every case.
     */
    private fun handleExtInfo(extInfo: String) {
        try {
            val uri = Uri.parse(extInfo)
            if (uri.scheme == "hsyapp") {
                Log.d("WXEntryActivity", "解析成功，启动 MainActivity")
                val intent = Intent(this, MainActivity::class.java)
                intent.data = uri
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        } catch (e: Exception) {
            Log.e("WXEntryActivity", "解析 extInfo 失败", e)
        }
        finish()
    }
    
    /**
     * Both the data URI and every extra of the launching intent are copied, so MainActivity
     * receives the link exactly as it arrived here.
     */
    private fun forwardToMainActivity(originalIntent: Intent) {
        val intent = Intent(this, MainActivity::class.java)
        intent.data = originalIntent.data
        intent.putExtras(originalIntent)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Replacing the stored intent keeps getIntent current. Only the WeChat dispatch is repeated
     * here; the link search from onCreate is not.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
            val wxapi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false)
            wxapi.handleIntent(intent, this)
        }
    }

    override fun onReq(req: BaseReq?) {
        // 微信请求回调（这里不需要处理）
    }

    /**
     * Chooses a branch by the concrete response class. Each branch returns, so the final lines see
     * only responses that are neither auth nor share.
     */
    override fun onResp(resp: BaseResp?) {
        Log.d("WXEntryActivity", "=== 微信回调开始 ===")
        Log.d("WXEntryActivity", "onResp called, type: ${resp?.type}, errCode: ${resp?.errCode}, errStr: ${resp?.errStr}")
        
        // 判断是授权登录还是分享回调
        if (resp is SendAuth.Resp) {
            val code = resp.code
            val state = resp.state
            Log.d("WXEntryActivity", "WeChat auth code received: ${code != null}")
            Log.d("WXEntryActivity", "WeChat auth state: $state")
            
            // 调用后端登录接口，直接传 code 和 state
            ApiRepository()
            // This scope is not tied to the activity's lifecycle. For auth responses, finish is
            // called only from inside the coroutine, after the backend call ends.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // 微信移动应用登录 type = 32
                    val req = SocialPlatformLoginReq(
                        type = 32,
                        code = code!!,
                        state = state!!
                    )
                    // 调试：打印请求参数
                    Log.d("WXEntryActivity", "=== 请求后端参数 ===")
                    Log.d("WXEntryActivity", "type: 32 (微信登录)")
                    Log.d("WXEntryActivity", "code received: ${code != null}")
                    Log.d("WXEntryActivity", "state: $state")
                    Log.d("WXEntryActivity", "request body: $req")
                    
                    // A non-2xx status leaves plateResponse null without throwing, so bizCode and
                    // every social field fall back to the defaults below. Only exceptions take the
                    // catch path.
                    val response = NetworkService.apiService.socialPlatformLogin(req)
                    val plateResponse = if (response.isSuccessful) response.body() else null
                    val bizCode = plateResponse?.code
                    val social = plateResponse?.data
                    // 调试：打印返回数据
                    Log.d("WXEntryActivity", "=== 后端返回数据 ===")
                    Log.d("WXEntryActivity", "socialPlatformLogin code=$bizCode, data=$social")
                    Log.d("WXEntryActivity", "response: $response")
                    Log.d("WXEntryActivity", "plateResponse: $plateResponse")
                    // 在主线程保存登录信息并发送广播
                    withContext(Dispatchers.Main) {
                        // A missing bizCode is saved as an empty responseCode string, while the
                        // broadcast sends it as -1, so readers of each side check a different
                        // marker.
                        val codeStr = bizCode?.toString() ?: ""
                        // Along with the backend tokens, the raw WeChat code and state are stored;
                        // userId becomes -1 when the backend returned none.
                        val authData = AuthData(
                            responseCode = codeStr,
                            userId = social?.userId ?: -1,
                            openid = social?.openid,
                            accessToken = social?.accessToken,
                            refreshToken = social?.refreshToken,
                            expiresTime = social?.expiresTime,
                            wxCode = code,  // 保存微信 code
                            wxState = state  // 保存微信 state
                        )
                        AuthManager.saveAuthData(applicationContext, authData)
                        // 发送广播通知外部
                        val socialJson = JSONObject().apply {
                            // Missing fields become JSON null, except bizCode as an empty string
                            // and userId as -1, so every key is always present in the payload.
                            put("bizCode", social?.bizCode ?: "")
                            put("userId", social?.userId ?: -1)
                            put("openid", social?.openid ?: JSONObject.NULL)
                            put("accessToken", social?.accessToken ?: JSONObject.NULL)
                            put("refreshToken", social?.refreshToken ?: JSONObject.NULL)
                            put("expiresTime", social?.expiresTime ?: JSONObject.NULL)
                        }
                        val intent = android.content.Intent("com.example.hsy.ACTION_SOCIAL_LOGIN")
                        // Setting the package keeps the broadcast from reaching receivers in other
                        // apps.
                        intent.setPackage(packageName)
                        intent.putExtra("bizCode", bizCode ?: -1)
                        intent.putExtra("social", socialJson.toString())
                        // 调试：打印发送的广播数据（不含令牌值）
                        Log.d("WXEntryActivity", "=== 发送广播 ===")
                        Log.d("WXEntryActivity", "broadcast bizCode: ${bizCode ?: -1}")
                        // Only key names are logged, never token values.
                        Log.d("WXEntryActivity", "broadcast social fields: ${socialJson.keys().asSequence().toList()}")
                        sendBroadcast(intent)
                        finish()
                    }
                } catch (e: Exception) {
                    Log.e("WXEntryActivity", "socialPlatformLogin 调用异常", e)
                    // A sign-in with no code (cancelled or denied) or a failed call ends as a
                    // refused one does: the waiting page hears bizCode -1, and this page closes.
                    withContext(Dispatchers.Main) {
                        sendBroadcast(android.content.Intent("com.example.hsy.ACTION_SOCIAL_LOGIN").setPackage(packageName).putExtra("bizCode", -1))
                        finish()
                    }
                }
            }
            return
        }
        
        // 判断是否是分享回调
        if (resp is SendMessageToWX.Resp) {
            Log.d("WXEntryActivity", "分享回调, errCode: ${resp.errCode}")
            when (resp.errCode) {
                0 -> {
                    // 分享成功
                    Log.d("WXEntryActivity", "分享成功")
                }
                -2 -> {
                    // 取消分享
                    Log.d("WXEntryActivity", "分享取消")
                }
                -4 -> {
                    // 分享被拒绝
                    Log.d("WXEntryActivity", "分享被拒绝")
                }
                else -> {
                    Log.d("WXEntryActivity", "分享失败: ${resp.errStr}")
                }
            }
            // 关闭当前 Activity，返回应用
            finish()
            return
        }
        
        // Any other response type, including a null response, is only logged before the page
        // closes.
        Log.d("WXEntryActivity", "其他回调类型: ${resp?.type}")
        finish()
    }
}
