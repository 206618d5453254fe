package com.example.hsy

import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.example.hsy.network.ApiRepository
import com.example.hsy.page.DeepLinkManager
import com.example.hsy.page.LOGIN_ROUTE
import com.example.hsy.page.MainActivity
import com.example.hsy.stub.StubServer
import com.example.hsy.util.AuthManager
import com.pelnelix.ventures.hongshanyan.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginTest {
    // Screens' coroutines resume on the main thread, as AndroidUiDispatcher makes them do on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    /** From the 我的 tab to the login route, as a route handed to DeepLinkManager is opened. */
    private fun openLogin(): ActivityScenario<MainActivity> {
        val s = Launch.launch(null)
        Launch.settle(compose)
        compose.onNodeWithText("我的").performClick()
        DeepLinkManager.setRoute(LOGIN_ROUTE)
        s.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(it.intent)) }
        Launch.settle(compose, 500)
        return s
    }

    private fun until(what: () -> Boolean) {
        repeat(50) { if (what()) return; Launch.settle(compose, 200) }
        throw AssertionError("timed out:\n" + Launch.screenText(compose))
    }

    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun onLogin() = compose.onAllNodesWithText("手机快速登录").fetchSemanticsNodes().isNotEmpty()

    private fun assertBackOnMineWith(mobile: String?) {
        until { compose.onAllNodesWithText("我的").fetchSemanticsNodes().size == 2 } // the tab and its page
        assertTrue(!onLogin())
        val auth = AuthManager.getAuthData(context)
        assertTrue(auth.isLoggedIn() && auth.refreshToken != null)
        if (mobile != null) assertEquals(mobile, auth.phoneNumber)
    }

    /** An account an earlier SMS login made (bound to a WeChat code if given), with a password if given. */
    private fun account(mobile: String, password: String? = null, weChat: String? = null) = runBlocking {
        val repo = ApiRepository()
        repo.sendSmsCode(mobile, 1)
        val code = server!!.lastCode(mobile, 1)!!
        if (weChat == null) repo.smsLogin(mobile, code) else repo.smsLoginWithSocialPlatform(mobile, code, 32, weChat, "s")
        if (password != null && repo.sendSmsCode(mobile, 4) == true) repo.resetPassword(mobile, server!!.lastCode(mobile, 4)!!, password)
    }

    @Test
    fun smsCodeLogin() {
        openLogin().use {
            // An empty number sends no code and logs nothing in.
            val sent = server!!.smsOutbox.size
            compose.onNodeWithText("获取验证码").performClick()
            assertEquals("请先输入手机号", toast())
            compose.onNodeWithText("登录").performClick()
            assertEquals("请输入手机号", toast())
            assertEquals(sent, server!!.smsOutbox.size)

            field(0).performTextInput("13800000019")
            compose.onNodeWithText("获取验证码").performClick()
            until { toast() == "验证码已发送" }
            compose.onNodeWithText("60秒", substring = true).assertExists()
            field(1).performTextInput("000000")
            compose.onNodeWithText("登录").performClick()
            until { toast() != "验证码已发送" }
            assertEquals("登录失败，请检查验证码是否正确", toast())
            assertTrue(onLogin())

            field(1).performTextReplacement(server!!.lastCode("13800000019", 1)!!)
            compose.onNodeWithText("登录").performClick()
            assertBackOnMineWith("13800000019")
        }
    }

    @Test
    fun passwordLogin() {
        account("13800000020", "secret20")
        openLogin().use {
            compose.onNodeWithText("密码登录").performClick()
            Launch.settle(compose, 200)
            field(0).performTextInput("13800000020")
            field(1).performTextInput("wrong20")
            compose.onNodeWithText("登录").performClick()
            until { toast() != null }
            assertEquals("登录失败，请检查验证码是否正确", toast())
            field(1).performTextReplacement("secret20")
            compose.onNodeWithText("登录").performClick()
            assertBackOnMineWith("13800000020")
        }
    }

    /** WeChat's answer to the app's SendAuth request, delivered to WXEntryActivity as WeChat sends it. */
    private fun weChatAnswers(code: String) {
        val content = "weixin://sendresp?appid=" + WXEntryActivity.WECHAT_APP_ID
        val bundle = Bundle().also { SendAuth.Resp().apply { errCode = 0; this.code = code; state = "wx_login_1" }.toBundle(it) }
        val intent = Intent(context, WXEntryActivity::class.java).putExtras(bundle)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"))
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }

    @Test
    fun weChatUnboundIdentityBindsPhone() {
        openLogin().use {
            compose.onAllNodes(hasClickAction()).onLast().performClick() // the WeChat icon
            assertEquals("请先安装微信客户端", toast())
            weChatAnswers("wx21")
            until { !onLogin() }
            assertEquals("wx21", AuthManager.getAuthData(context).wxCode)
            field(0).performTextInput("13800000022")
            compose.onNodeWithText("获取验证码").performClick()
            until { toast() == "验证码已发送" }
            field(1).performTextInput(server!!.lastCode("13800000022", 5)!!)
            val buttons = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
            buttons[(0..1).maxBy { buttons[it].fetchSemanticsNode().boundsInRoot.top }].performClick() // 确定, not the top bar's back
            assertBackOnMineWith("13800000022")
        }
    }

    @Test
    fun weChatBoundIdentityLogsIn() {
        account("13800000021", weChat = "wx22")
        openLogin().use {
            weChatAnswers("wx22")
            assertBackOnMineWith(null)
        }
    }

    @Test
    fun forgottenPasswordIsReset() {
        account("13800000023")
        openLogin().use {
            compose.onNodeWithText("密码登录").performClick()
            compose.onNodeWithText("忘记密码？").performClick()
            Launch.settle(compose, 500)
            field(0).performTextInput("13800000023")
            field(1).performTextInput("newpass23")
            field(2).performTextInput("newpass23")
            compose.onNodeWithText("获取验证码").performClick()
            until { toast() == "验证码已发送" }
            field(3).performTextInput(server!!.lastCode("13800000023", 4)!!)
            compose.onNodeWithText("重置密码").performClick()
            until { onLogin() }
            assertEquals("重置密码成功", toast())
            field(0).performTextInput("13800000023")
            field(1).performTextInput("newpass23")
            compose.onNodeWithText("登录").performClick()
            assertBackOnMineWith("13800000023")
        }
    }

    companion object {
        private var server: StubServer? = null

        @BeforeClass @JvmStatic
        fun startServer() { server = Launch.startServer() }

        @AfterClass @JvmStatic
        fun stopServer() { server?.stop() }
    }
}
