/*
 * Robolectric tests of the sign-in flows: SMS code, password, return after an expired session,
 * WeChat sign-in for bound and unbound identities, cancelled WeChat sign-in, and password reset.
 * All run against one StubServer per class. Tests read the codes the app asked for from the
 * server's smsOutbox and lastCode(mobile, scene). They use fixed phone numbers so accounts do not
 * collide. The screen is driven through text labels. Because effects run only as the test clock
 * advances, every step settles it, and the until helper polls with more settling.
 */
package com.example.hsy

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginTest {
    @get:Rule(order = 0)
    val earlierWrites = Launch.appliesEarlierWrites()

    // Effects resume on the test's main thread, as rememberCoroutineScope's do on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /** 我的 (logged out) -> 去登录. */
    private fun openLogin(): ActivityScenario<MainActivity> = Launch.launch(null).also {
        Launch.settle(compose)
        click("我的")
        click("去登录")
    }

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        Launch.settle(compose, 300)
    }

    /** Two taps on [text], the second before the first request is answered. */
    private fun tapTwice(text: String) {
        // Both clicks fall inside one input block, with no settling between them, so the second
        // tap arrives while the first request is still pending; callers then check that only one
        // code was sent.
        compose.onNodeWithText(text).performTouchInput { click(); click() }
        Launch.settle(compose, 300)
    }

    private fun codesSent(mobile: String, scene: Int) = server.smsOutbox.count { it.mobile == mobile && it.scene == scene }

    /**
     * This is the i-th editable field in semantics order, so the indices follow the current form's
     * layout.
     */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]
    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun until(what: () -> Boolean) {
        // This makes up to 30 polls, each settling 200 ms, about 6 s of test clock; on failure it
        // dumps the screen text.
        repeat(30) { if (what()) return; Launch.settle(compose, 200) }
        throw AssertionError("timed out on:\n" + Launch.screenText(compose))
    }

    private fun assertLoggedInAs(mobile: String) {
        // Login counts as finished once neither the login form nor the 我的 tab's login entry is
        // showing.
        until { !has("手机快速登录") && has("去登录").not() }
        assertTrue(AuthManager.isLoggedIn(context))
        assertEquals(mobile, AuthManager.getAuthData(context).phoneNumber)
    }

    /** An account with a password, as an earlier SMS login and a password reset leave it. */
    private fun account(mobile: String, password: String) = runBlocking {
        // The account is made through the repository directly: SMS login creates the user, then a
        // scene-4 code lets resetPassword set the password.
        val repo = ApiRepository()
        repo.sendSmsCode(mobile, 1)
        repo.smsLogin(mobile, server.lastCode(mobile, 1)!!)
        repo.sendSmsCode(mobile, 4)
        repo.resetPassword(mobile, server.lastCode(mobile, 4)!!, password)
    }

    @Test
    fun smsCodeLogin() {
        openLogin().use {
            click("获取验证码")
            // With the phone field empty, no request is sent; only the toast is shown.
            assertEquals("请先输入手机号", toast())
            field(0).performTextInput("13800000019")
            tapTwice("获取验证码")
            until { toast() == "验证码已发送" }
            assertEquals(1, codesSent("13800000019", 1))
            field(1).performTextInput("000000")
            click("登录")
            // A wrong code leaves the user logged out, and the form stays for a retry.
            until { toast() == "登录失败，请检查验证码是否正确" }
            assertFalse(AuthManager.isLoggedIn(context))
            field(1).performTextReplacement(server.lastCode("13800000019", 1)!!)
            click("登录")
            assertLoggedInAs("13800000019")
        }
    }

    @Test
    fun passwordLogin() {
        account("13800000020", "secret20")
        openLogin().use {
            click("密码登录")
            field(0).performTextInput("13800000020")
            field(1).performTextInput("wrong20")
            // The password field has to carry the Password semantics, meaning its input is masked.
            field(1).assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Password))
            click("登录")
            until { toast() == "登录失败，请检查验证码是否正确" }
            field(1).performTextReplacement("secret20")
            click("登录")
            assertLoggedInAs("13800000020")
        }
    }

    @Test
    fun loginOpenedBySessionExpiryReturnsToMine() {
        account("13800000023", "secret23")
        // 我的 with no tokens: the profile fetch finds no refresh token and restarts the app on login.
        Launch.launch(null).use {
            Launch.settle(compose)
            click("我的")
            // Opening 我的 with no stored tokens leaves the login route pending and restarts the
            // app; this waits for that route.
            until { DeepLinkManager.pendingRoute == LOGIN_ROUTE }
        }
        // The restart is replayed by launching the Activity the app started; the pending route
        // opens on login, and success returns to 我的 with the stub's nickname for this number.
        ActivityScenario.launch<MainActivity>(shadowOf(context as Application).nextStartedActivity).use {
            Launch.settle(compose)
            click("密码登录")
            field(0).performTextInput("13800000023")
            field(1).performTextInput("secret23")
            click("登录")
            until { has("用户0023") }
        }
    }

    /** WeChat (the host) answers the SendAuth request at WXEntryActivity, with the extras its SDK checks. */
    private fun weChatAnswers(code: String?, errCode: Int = 0) {
        // The response is built as the WeChat host would build it: a SendAuth.Resp bundle with the
        // given code and errCode, plus the message extras.
        val content = "weixin://sendresp?appid=" + WXEntryActivity.WECHAT_APP_ID
        val bundle = Bundle().also { SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = "wx_login_1" }.toBundle(it) }
        val intent = Intent(context, WXEntryActivity::class.java).putExtras(bundle)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"))
        // setup drives WXEntryActivity through create, start and resume, which delivers the
        // response to the app.
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }

    @Test
    fun weChatLoginOfAnUnboundIdentityBindsThePhone() {
        openLogin().use {
            weChatAnswers("wxcode21")
            // An identity with no bound phone opens a bind form, whose 确定 button is the wait
            // target.
            until { has("确定") }
            field(0).performTextInput("13800000021")
            click("获取验证码")
            // The bind form asks for a scene-5 code.
            until { server.lastCode("13800000021", 5) != null }
            field(1).performTextInput(server.lastCode("13800000021", 5)!!)
            click("确定")
            until { toast() == "绑定成功" }
            assertTrue(AuthManager.isLoggedIn(context))
        }
    }

    @Test
    fun weChatLoginOfABoundIdentityLogsIn() {
        runBlocking {
            // This binds "wxcode23" to the number beforehand, so the WeChat answer below logs
            // straight in.
            ApiRepository().sendSmsCode("13800000023", 1)
            ApiRepository().smsLoginWithSocialPlatform("13800000023", server.lastCode("13800000023", 1)!!, 32, "wxcode23", "s")
        }
        openLogin().use {
            weChatAnswers("wxcode23")
            until { !has("手机快速登录") && !has("去登录") }
            assertTrue(AuthManager.isLoggedIn(context))
        }
    }

    @Test
    fun cancelledWeChatSignInIsHeardByTheLoginPage() {
        openLogin().use {
            // An errCode of -2 with no code is a cancelled authorisation.
            weChatAnswers(null, errCode = -2)
            until {
                // The cancel has to reach the login page as an ACTION_SOCIAL_LOGIN broadcast with
                // bizCode -1; afterwards the form stays and no one is logged in.
                shadowOf(context as Application).broadcastIntents
                    .any { it.action == "com.example.hsy.ACTION_SOCIAL_LOGIN" && it.getIntExtra("bizCode", 0) == -1 }
            }
            assertTrue(has("手机快速登录"))
            assertFalse(AuthManager.isLoggedIn(context))
        }
    }

    @Test
    fun forgottenPasswordIsResetAndLogsIn() {
        account("13800000022", "old22pass")
        openLogin().use {
            click("密码登录")
            click("忘记密码？")
            field(0).performTextInput("13800000022")
            field(1).performTextInput("new22pass")
            field(2).performTextInput("new22pass")
            // account() has already sent one scene-4 code, so the count before the double tap is
            // the baseline, and exactly one more code is expected.
            val sent = codesSent("13800000022", 4)
            tapTwice("获取验证码")
            until { server.lastCode("13800000022", 4) != null && toast() == "验证码已发送" }
            assertEquals(sent + 1, codesSent("13800000022", 4))
            field(3).performTextInput(server.lastCode("13800000022", 4)!!)
            click("重置密码")
            until { toast() == "重置密码成功" }
            click("密码登录")
            field(0).performTextInput("13800000022")
            field(1).performTextInput("new22pass")
            click("登录")
            assertLoggedInAs("13800000022")
        }
    }

    companion object {
        /**
         * lateinit is used because the server is set in startServer before any test runs.
         */
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() { server = Launch.startServer() }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
