/*
 * Robolectric tests of the 我的 tab and its pages: profile display, avatar upload from the gallery
 * and the camera, nickname and sex edits, a refused edit, logout, about, account and security, and
 * phone and password changes. Login is done outside the UI, through the repository against the
 * StubServer, and the tokens are saved with AuthManager, so MainActivity starts logged in. Results
 * are checked three ways: on screen, through repo.getUserInfo on the server side, and in Coil's
 * memory cache for loaded images. Every wait settles the compose clock so that effects can run.
 */
package com.example.hsy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil.imageLoader
import com.example.hsy.model.AuthData
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.NetworkService
import com.example.hsy.page.DeepLinkManager
import com.example.hsy.page.MainActivity
import com.example.hsy.stub.StubServer
import com.example.hsy.util.AuthManager
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest {
    @get:Rule(order = 0)
    val earlierWrites = Launch.appliesEarlierWrites()

    // Effects resume on the test's main thread, as rememberCoroutineScope's do on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * JUnit makes a new instance for each test, so each test gets its own repository.
     */
    private val repo = ApiRepository()

    /** Signs in over the stub's sms-login, as the login screen would, and keeps the tokens. */
    private fun login(mobile: String) = runBlocking {
        // NetworkService is initialised with the application before the repository's first
        // request.
        NetworkService.init(app)
        repo.sendSmsCode(mobile, 1)
        val user = repo.smsLogin(mobile, server.lastCode(mobile, 1)!!)!!
        // Only the user ID and the two tokens are stored; the other AuthData fields keep their
        // defaults.
        AuthManager.saveAuthData(app, AuthData(userId = user.userId, accessToken = user.accessToken, refreshToken = user.refreshToken))
    }

    private fun openMine(): ActivityScenario<MainActivity> =
        Launch.launch(null).also {
            Launch.settle(compose)
            click("我的")
        }

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        Launch.settle(compose, 500)
    }

    /** Two taps on [text], the second before the first request is answered. */
    private fun tapTwice(text: String) {
        compose.onNodeWithText(text).performTouchInput { click(); click() }
        Launch.settle(compose, 500)
    }

    private fun waitText(text: String) = compose.waitUntil(5_000) {
        // substring = true lets a label match inside a longer text.
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun type(placeholder: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(placeholder)).performTextReplacement(value)

    private fun waitToast(text: String) = try {
        // Each poll settles 100 ms so the effect that shows the toast can run; the toast text is
        // trimmed before the comparison.
        compose.waitUntil(5_000) { Launch.settle(compose, 100); ShadowToast.getTextOfLatestToast()?.trim() == text }
    } catch (e: Throwable) { throw AssertionError("toast: ${ShadowToast.getTextOfLatestToast()}\n" + Launch.screenText(compose), e) }

    /**
     * Tests whose requests meet a 401 leave the login route pending, and this consumes it so the
     * next test starts normally.
     */
    @After
    fun dropLoginRedirect() {
        // A 401 with no refresh token leaves the login route pending for the next start.
        DeepLinkManager.consumeRoute()
    }

    @Test
    fun mineShowsLoginEntryThenProfile() {
        openMine().use {
            waitText("去登录")
            login("13800000024")
            // Leaving the tab and coming back makes the profile load again with the new tokens.
            click("首页"); click("我的")
            waitText("用户0024")
            // The masked number keeps the first three and the last four digits.
            compose.onNodeWithText("138****0024").assertExists()
        }
    }

    @Test
    fun avatarUploadsAndShows() {
        login("13800000025")
        openMine().use { scenario ->
            waitText("用户0025")
            // The permission is granted before the tap so that the picker starts with no prompt.
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
            compose.onNodeWithContentDescription("用户头像").performClick()
            click("相册选择")
            // A real image from the stub is written to the cache directory and returned as the
            // picked file's URI.
            val photo = File(app.cacheDir, "photo.png").apply { writeBytes(URL("${server.baseUrl}/files/placeholder.png").readBytes()) }
            scenario.onActivity {
                val pick = shadowOf(it).nextStartedActivityForResult.intent
                assertEquals(Intent.ACTION_PICK, pick.action)
                shadowOf(it).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            }
            waitToast("更改图片成功")
            val avatar = compose.waitUntilNotNull { runBlocking { repo.getUserInfo() }?.avatar }
            assertTrue(avatar.startsWith("${server.baseUrl}/files/"))
            compose.waitUntil(5_000) { Launch.settle(compose, 100); app.imageLoader.memoryCache!!.keys.any { it.key == avatar } }
            // Edit's avatar row, from the camera's thumbnail.
            click("用户0025"); click("头像")
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            click("拍照")
            scenario.onActivity {
                val capture = shadowOf(it).nextStartedActivityForResult.intent
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
                val thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                // A capture intent without an output file returns its thumbnail in the "data"
                // extra, so an 8×8 bitmap stands in for that thumbnail.
                shadowOf(it).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("data", thumb))
            }
            // Only an avatar that differs from the gallery one counts as the camera upload.
            val taken = compose.waitUntilNotNull { runBlocking { repo.getUserInfo() }?.avatar?.takeIf { it != avatar } }
            compose.waitUntil(5_000) { Launch.settle(compose, 100); app.imageLoader.memoryCache!!.keys.any { it.key == taken } }
        }
    }

    @Test
    fun editNicknameAndSexStayAfterReload() {
        login("13800000026")
        openMine().use {
            waitText("用户0026")
            click("用户0026")
            waitText("编辑账号")
            click("昵称")
            // The nickname field is prefilled with the old nickname, so it is found by that value.
            type("用户0026", "小红")
            click("确认")
            compose.waitUntil(5_000) { compose.onAllNodesWithText("编辑昵称").fetchSemanticsNodes().isEmpty() }
            click("性别"); click("男"); click("确定")
            // The server records 1 once 男 is chosen.
            compose.waitUntil(5_000) { runBlocking { repo.getUserInfo() }?.sex == 1 }
        }
        // A fresh launch shows that both changes were stored on the server, not only on screen.
        openMine().use {
            waitText("小红")
            click("小红")
            waitText("男")
        }
    }

    @Test
    fun refusedSexChangeKeepsTheDialogAndTheOldSex() {
        login("13800000032")
        openMine().use {
            waitText("用户0032")
            click("用户0032")
            waitText("编辑账号")
            click("性别")
            // The session has ended on the server, which refuses the update.
            AuthManager.saveAuthData(app, AuthManager.getAuthData(app).copy(accessToken = "ended"))
            click("男"); click("确定")
            Launch.settle(compose, 1_000)
            click("取消")
            waitText("女")
            // After the cancel, the old sex is still shown and 男 appears nowhere.
            assertTrue(compose.onAllNodesWithText("男").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun logoutClearsAuth() {
        login("13800000027")
        openMine().use {
            waitText("用户0027")
            click("设置"); click("退出登录"); click("确认")
            waitText("去登录")
            assertFalse(AuthManager.isLoggedIn(app))
        }
    }

    @Test
    fun aboutShowsVersionAndRows() {
        openMine().use {
            click("关于")
            waitText("版本信息")
            compose.onNodeWithText("1.0").assertExists()
            compose.onNodeWithText("隐私协议").assertExists()
            compose.onNodeWithText("关于我们").assertExists()
            // Each row navigates to the webview route (registered by the Home area).
            compose.onNodeWithText("用户使用协议").assertHasClickAction()
        }
    }

    @Test
    fun accountAndSafeShowsMaskedPhone() {
        login("13800000029")
        openMine().use {
            click("设置"); click("账户与安全")
            waitText("138****0029")
        }
    }

    @Test
    fun changePhoneWithCode() {
        login("13800000030")
        openMine().use {
            click("设置"); click("账户与安全"); click("手机号")
            type("请输入新手机号", "13900000030")
            // The double tap has to send exactly one code to the new number.
            tapTwice("获取验证码")
            waitToast("验证码已发送")
            assertEquals(1, server.smsOutbox.count { it.mobile == "13900000030" })
            type("请输入验证码", "1")
            click("确认更换")
            waitToast("手机号更改失败")
            // The field now holds "1", so it is found by that text and replaced with the real
            // scene-2 code.
            type("1", server.lastCode("13900000030", 2)!!)
            click("确认更换")
            waitToast("手机号已更改")
            waitText("139****0030")
        }
    }

    // A phone-sized screen: the form is taller than Robolectric's default one.
    @Test @Config(qualifiers = "w411dp-h891dp")
    fun changePasswordWithCode() {
        login("13800000031")
        openMine().use {
            click("设置"); click("账户与安全"); click("修改密码")
            type("请输入手机号", "13800000031")
            click("获取验证码")
            waitToast("验证码发送成功")
            type("请输入验证码", "1")
            type("请输入新密码", "secret31")
            click("确认更改")
            waitToast("修改失败: 验证码不正确")
            // The real scene-3 code replaces the wrong "1" in the field.
            type("1", server.lastCode("13800000031", 3)!!)
            click("确认更改")
            waitToast("密码修改成功")
            // A repository password login with the new password proves the change reached the
            // server.
            assertTrue(runBlocking { repo.passwordLogin("13800000031", "secret31") } != null)
        }
    }

    private fun <T : Any> androidx.compose.ui.test.junit4.ComposeTestRule.waitUntilNotNull(get: () -> T?): T {
        var v: T? = null
        // Each poll settles 100 ms and keeps the latest value; waitUntil returns only once v is
        // non-null, so the v!! that follows holds.
        waitUntil(5_000) { Launch.settle(this, 100); v = get(); v != null }
        return v!!
    }

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() { server = Launch.startServer() }

        @AfterClass @JvmStatic
        fun stopServer() { server.stop() }
    }
}
