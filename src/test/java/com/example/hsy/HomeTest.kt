/*
 * Robolectric UI tests of the home area, run against a StubServer that is started once for the
 * whole class. Each test opens MainActivity through Launch.launch, either plainly or with a deep
 * link. Because the compose rule runs effects only as its clock is advanced, every step is
 * followed by a settle. The helpers drag the list until a text or image appears, then click it.
 * Results are checked on screen, in the WebView's shadow and in the counts the stub server keeps.
 */
package com.example.hsy

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import com.example.hsy.page.MainActivity
import com.example.hsy.stub.StubServer
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Order 0 makes JUnit wrap this rule outside the compose rule, so it applies before the
     * compose rule does.
     */
    @get:Rule(order = 0)
    val earlierWrites = Launch.appliesEarlierWrites()

    // Effects resume on the test's main thread, as rememberCoroutineScope's do on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private fun settle(millis: Long = 1_500) = Launch.settle(compose, millis)
    /**
     * These look for a match anywhere in the semantics tree, whether or not it is on screen; an
     * image is found by its content description in the unmerged tree, so images inside merged
     * clickable cards are still found.
     */
    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun hasImage(name: String) = compose.onAllNodesWithContentDescription(name, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** A finger drag over the middle of the screen: up (towards the list's end) or down (pull). */
    private fun drag(up: Boolean) {
        compose.onRoot().performTouchInput {
            // The drag runs from 80% to 35% of the root's height, or the reverse, over 400 ms. On
            // a root 1000 px tall that is y 800 to 350 for a drag up.
            val top = Offset(centerX, height * 0.35f)
            val bottom = Offset(centerX, height * 0.8f)
            if (up) swipe(bottom, top, 400) else swipe(top, bottom, 400)
        }
        settle()
    }

    private fun dragUpUntil(found: () -> Boolean) {
        // The check comes before each drag, so nothing scrolls when the target is already present;
        // after ten drags the final assert fails.
        repeat(10) { if (found()) return; drag(up = true) }
        assertTrue(found())
    }

    /**
     * Drags the list until some of the node shows, then clicks it. performScrollTo would loop for ever
     * here: the scroll that it asks for is an effect, which runs only as the clock moves, and its loop
     * never moves the clock.
     */
    private fun dragToAndClick(node: SemanticsNodeInteraction) {
        repeat(10) {
            // fetchSemanticsNode throws if the node is not yet in the tree, which is why callers
            // run dragUpUntil first.
            val found = node.fetchSemanticsNode()
            // A clipped height above zero means part of the node lies inside the root's visible
            // area, so the click lands on it.
            if (found.boundsInRoot.height > 0f) { node.performClick(); return }
            // If the node's top is below the middle of the root, for example y 1500 on a root 2000
            // tall, the list is dragged up; otherwise it is dragged down.
            drag(up = found.positionInRoot.y > compose.onRoot().fetchSemanticsNode().size.height / 2)
        }
        throw AssertionError("never shown:\n" + Launch.screenText(compose))
    }

    private fun webView(scenario: ActivityScenario<MainActivity>): WebView {
        var found: WebView? = null
        fun walk(v: View) {
            // This is a depth-first walk of the view tree; if there are several WebViews, the last
            // one visited is returned.
            if (v is WebView) found = v else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        scenario.onActivity { walk(it.window.decorView) }
        // This throws a NullPointerException when the screen holds no WebView.
        return found!!
    }

    @Test
    fun channelTabsAreTheTopPlates() {
        Launch.launch(null).use {
            Launch.settle(compose)
            // The "文化" tab appears only after the channel list has loaded, so the assertions wait
            // for it.
            compose.waitUntil(10_000) { has("文化") }
            listOf("推荐", "党史", "文化").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
            assertTrue(!has("视频库"))
            compose.onNodeWithText("党史").performClick()
            settle()
            assertTrue(has("古田会议旧址巡礼"))
        }
    }

    @Test
    fun channelSectionsLoadMoreAndRefresh() {
        Launch.launch(null).use {
            Launch.settle(compose)
            // the ticker (style 6) rolls through its titles; the banners (5, 103) carry their names
            compose.waitUntil(10_000) { listOf("长征精神永放光芒", "遵义会议纪念馆开放日", "西柏坡：新中国从这里走来").any(::has) }
            // At the top of the list the banners are shown and the 要闻 section is not; pulling down
            // four times later has to bring back this state.
            assertTrue(hasImage("焦点图") && hasImage("专题横幅") && !hasImage("要闻"))
            dragUpUntil { hasImage("要闻") }
            assertTrue(has("红色记忆图集：井冈山"))
            repeat(4) { drag(up = false) }
            assertTrue(!hasImage("要闻") && hasImage("焦点图"))
        }
    }

    @Test
    fun articleDetailShowsAndCountsItsClick() {
        Launch.launch(null).use {
            Launch.settle(compose)
            dragUpUntil { has("红船精神的时代内涵") }
            dragToAndClick(compose.onNodeWithText("红船精神的时代内涵"))
            settle()
            compose.onNodeWithText("红船精神的时代内涵").assertIsDisplayed()
            compose.onNodeWithText("原创").assertIsDisplayed()
            compose.onNodeWithText("2025-05-24 11:00").assertIsDisplayed()
            // The article body reaches the WebView through loadDataWithBaseURL, so the check reads
            // the data passed in rather than a URL.
            assertTrue(shadowOf(webView(it)).lastLoadDataWithBaseURL.data.contains("红船精神。"))
            // Opening the article has to report exactly one click, and the stub counts it under
            // 1009.
            assertEquals(1, server!!.clickCount(1009))
        }
    }

    @Test
    fun shareAnArticleShowsWechatsAnswer() {
        // The deep link opens the detail page directly, with no navigation through the list.
        Launch.launch("hsyapp://detail?id=1002").use {
            Launch.settle(compose)
            compose.waitUntil(5_000) { has("分享") }
            compose.onNodeWithText("分享").performClick()
            settle()
            // Once the dialog is open, two nodes read "分享"; this matcher picks the one inside the
            // dialog.
            compose.onNode(hasText("分享") and hasAnyAncestor(isDialog())).performClick()
            settle()
            assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
            // The share is counted on the server even though it stops at the WeChat install check.
            assertEquals(1, server!!.forwardCount(1002))
            // The page shown by its URL goes with the screen.
            val page = webView(it)
            it.onActivity { a -> a.onBackPressedDispatcher.onBackPressed() }
            settle()
            // The WebView is fetched before the back press, because after it the screen and its
            // WebView are gone.
            assertTrue(shadowOf(page).wasDestroyCalled())
        }
    }

    @Test
    fun albumOpensFromTheChannelAndPages() {
        Launch.launch(null).use {
            Launch.settle(compose)
            dragUpUntil { has("红色记忆图集：井冈山") }
            dragToAndClick(compose.onNodeWithText("红色记忆图集：井冈山"))
            settle()
            compose.onNodeWithText("井冈山红色记忆").assertIsDisplayed()
            compose.onNodeWithText("井冈山斗争时期的图文与视频合集。").assertIsDisplayed()
            compose.onNodeWithText("分享").performClick()
            compose.onNodeWithText("复制").performClick()
            settle()
            assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
            // The album's second page is not loaded at first; the drags load it, and then the
            // list's end marker.
            assertTrue(!has("井冈山翠竹"))
            dragUpUntil { has("井冈山翠竹") }
            dragUpUntil { has("没有更多了") }
            dragToAndClick(compose.onNodeWithText("南泥湾开荒记"))
            settle()
            compose.onNodeWithText("南泥湾开荒记").assertIsDisplayed()
            compose.onNodeWithText("原创").assertIsDisplayed()
        }
    }

    @Test
    fun topicOpensFromItsSectionAndPages() {
        Launch.launch(null).use {
            Launch.settle(compose)
            dragUpUntil { hasImage("要闻") }
            dragToAndClick(compose.onNodeWithContentDescription("要闻", useUnmergedTree = true))
            settle()
            compose.onNodeWithText("要闻").assertIsDisplayed()
            // The topic opens on its first page only; "红色家书诵读会" appears after paging.
            assertTrue(has("古田会议旧址巡礼") && !has("红色家书诵读会"))
            dragUpUntil { has("红色家书诵读会") }
            dragToAndClick(compose.onNodeWithText("红色家书诵读会"))
            settle()
            compose.onNodeWithText("红色家书").assertIsDisplayed()
        }
    }

    @Test
    fun aboutRowOpensTheWebViewRoute() {
        Launch.launch(null).use {
            Launch.settle(compose)
            // Each click is settled before the next, because the next text only appears after
            // navigation.
            listOf("我的", "关于", "关于我们").forEach { text -> compose.onNodeWithText(text).performClick(); settle() }
            compose.onNodeWithText("关于我们").assertIsDisplayed()
            assertEquals("https://static.example/AppStaticResources/app/user/AboutUs.html", shadowOf(webView(it)).lastLoadedUrl)
        }
    }

    companion object {
        /**
         * The server is shared by every test in the class; the null check in stopServer skips stop
         * if startServer never set it.
         */
        private var server: StubServer? = null

        @BeforeClass @JvmStatic
        fun startServer() { server = Launch.startServer() }

        @AfterClass @JvmStatic
        fun stopServer() { server?.stop() }
    }
}
