/*
 * Tests the video and live pages against one StubServer for the class. start launches the app,
 * optionally with a link, and keeps the scenario for view lookups. Given a tab, it opens the
 * bottom "视频" page and then that inner tab. Playback is checked in two ways: mediaPlayerGot
 * compares the data source of the last Robolectric MediaPlayer the app created, as collected by
 * mediaPlayers, and exoPlayerGot reads the media item of the PlayerView on screen. Server counts
 * are read before an action, and the test then waits for them to rise by exactly one.
 */
package com.example.hsy

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import com.example.hsy.page.MainActivity
import com.example.hsy.stub.StubServer
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    @get:Rule(order = 0)
    val earlierWrites = Launch.appliesEarlierWrites()

    // Effects resume on the test's main thread, as rememberCoroutineScope's do on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Filled in creation order by the listener set in mediaPlayers; only the last entry is ever
     * compared.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Both matchers are needed so that only the vertical list matches; onNode fails if more than
     * one node does.
     */
    private val list = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    @Before
    fun mediaPlayers() {
        // Launch.launch gives the media player its media info; this keeps each player the app creates.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    private fun start(link: String? = null, tab: String? = null, block: () -> Unit) = Launch.launch(link).use {
        scenario = it
        Launch.settle(compose)
        if (tab != null) {
            compose.onNodeWithText("视频").performClick()
            // For "视频" itself the bottom-bar click is enough; any other tab is awaited, then
            // clicked.
            if (tab != "视频") {
                waitText(tab)
                compose.onNodeWithText(tab).performClick()
            }
            Launch.settle(compose, 500)
        }
        block()
    }

    private fun waitText(text: String, substring: Boolean = false) =
        compose.waitUntil(8_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun waitDesc(desc: String) =
        compose.waitUntil(8_000) { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Built from the server's baseUrl, so the comparisons below are on the full URL.
     */
    private fun file(name: String) = "${server.baseUrl}/files/$name"

    private fun mediaPlayerGot(url: String) =
        compose.waitUntil(8_000) { compose.waitForIdle(); players.lastOrNull()?.dataSource == DataSource.toDataSource(url) }

    /** The URI the ExoPlayer of the PlayerView on screen was given. */
    private fun exoPlayerGot(url: String) = compose.waitUntil(8_000) {
        var uri: String? = null
        scenario.onActivity { a ->
            fun find(v: View): PlayerView? = v as? PlayerView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
            // Any missing link in this chain leaves uri null, so the poll keeps going.
            uri = find(a.window.decorView)?.player?.currentMediaItem?.localConfiguration?.uri?.toString()
        }
        uri == url
    }

    /** Scrolls the list to [index]: the scroll is an effect, which runs as the clock moves. */
    private fun scrollTo(index: Int) {
        compose.onNode(list).performScrollToIndex(index)
        compose.mainClock.advanceTimeByFrame()
    }

    /** Whether the list holds an item at [index] (scrolling there when it does). */
    private fun reaches(index: Int) = runCatching { scrollTo(index) }.isSuccess

    private fun openRoom(index: Int, name: String) {
        // Polling reaches also scrolls the item into view, so its name can be clicked.
        compose.waitUntil(8_000) { reaches(index) }
        compose.onNodeWithText(name).performClick()
        Launch.settle(compose, 500)
    }

    private fun back() {
        compose.onAllNodesWithText("返回").onFirst().performClick()
        Launch.settle(compose, 500)
    }

    @Test
    fun videoListLoadsMoreRefreshesAndOpensAVideo() = start(tab = "视频") {
        waitDesc("重走长征路")
        // Reaching 13 after scrolling near the end means at least 14 items are now held.
        scrollTo(9)
        compose.waitUntil(8_000) { reaches(13) }
        waitText("没有更多内容了")
        scrollTo(12)
        compose.onNodeWithContentDescription("开国大典彩色影像").assertExists()
        scrollTo(0)
        // A pull from the top refreshes; the wait below passes once index 12 is out of reach, so
        // the longer list was replaced.
        compose.onNode(list).performTouchInput { swipeDown() }
        // The clock stands while the refresh lands, so the list's end cannot ask for page 2 again first.
        compose.mainClock.autoAdvance = false
        // With autoAdvance off, each poll moves the clock one frame by hand; it is turned back on
        // so later waits and settles move the clock again.
        compose.waitUntil(8_000) { compose.mainClock.advanceTimeByFrame(); !reaches(12) }
        compose.mainClock.autoAdvance = true
        scrollTo(2)
        // Its title holds an "&", which the route carries whole.
        compose.onNodeWithContentDescription("延安宝塔山航拍&解说").performClick()
        waitText("延安宝塔山航拍&解说")
        compose.onNodeWithText("分享").assertExists()
    }

    @Test
    fun liveListShowsStatusesLoadsMoreAndRefreshes() = start(tab = "直播") {
        waitText("红色故事会（待审核）")
        // Maps each list position to the status label expected there; onFirst is used because the
        // same label can sit on more than one item.
        mapOf(0 to "待审核", 3 to "待直播", 4 to "直播中", 5 to "回放", 9 to "已结束").forEach { (index, badge) ->
            scrollTo(index)
            compose.onAllNodesWithText(badge).onFirst().assertExists()
        }
        // Swipes from the middle to the top, so the list scrolls past its end and loads more.
        compose.onNode(list).performTouchInput { swipeUp(startY = centerY, endY = top) }
        compose.waitUntil(8_000) { reaches(11) }
        compose.onNodeWithText("青年说党史（已通过）").assertExists()
        compose.onNodeWithText("正在加载…").assertDoesNotExist()
        scrollTo(0)
        compose.onNode(list).performTouchInput { swipeDown() }
        compose.waitUntil(8_000) { !reaches(11) }
    }

    @Test
    fun videoPlaysItsSdUrlAndCountsAView() = start(tab = "视频") {
        val views = server.clickCount(2001)
        waitDesc("重走长征路")
        compose.onNodeWithContentDescription("重走长征路").performClick()
        // The play URL reaches the MediaPlayer when the page opens, before play is pressed.
        mediaPlayerGot(file("sample.mp4"))
        compose.waitUntil(8_000) { server.clickCount(2001) == views + 1 }
        waitDesc("播放")
        compose.onNodeWithContentDescription("播放").performClick()
        // After play, "01:00" shows and the last MediaPlayer is STARTED; clicking that text brings
        // the "播放" control back.
        waitText("01:00")
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        compose.onNodeWithText("01:00").performClick()
        waitDesc("播放")
    }

    @Test
    fun sharesCountAForwardAndShowTheOutcome() = start(tab = "视频") {
        waitDesc("重走长征路")
        compose.onNodeWithContentDescription("重走长征路").performClick()
        // Read after opening the video; the share button alone must add one forward, before any
        // target is picked.
        val videoForwards = server.forwardCount(2001)
        waitText("分享")
        compose.onNodeWithText("分享").performClick()
        compose.waitUntil(8_000) { server.forwardCount(2001) == videoForwards + 1 }
        compose.onNodeWithText("微信好友").performClick()
        compose.waitUntil(8_000) { ShadowToast.getTextOfLatestToast() != null }
        back()
        // Clears the first toast so the second wait needs a new one.
        ShadowToast.reset()
        compose.onNodeWithText("直播").performClick()
        Launch.settle(compose, 500)
        openRoom(4, "红色故事会")
        val roomForwards = server.forwardCount(505)
        compose.onNodeWithText("分享").performClick()
        compose.waitUntil(8_000) { server.forwardCount(505) == roomForwards + 1 }
        compose.onNodeWithText("微信好友").performClick()
        compose.waitUntil(8_000) { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun liveRoomShowsStatusTimeAndViewersAndPlays() = start(tab = "直播") {
        openRoom(3, "七一特别直播（预告）")
        waitText("距开播", substring = true)
        compose.onNodeWithText("直播时间：", substring = true).assertExists()
        compose.onNodeWithText("观看人次：${server.currentViewerCount(504)}").assertExists()
        back()
        // Read before entering room 505; opening it must raise the shown count by one.
        val viewers = server.currentViewerCount(505)
        openRoom(4, "红色故事会")
        waitText("观看人次：${viewers + 1}")
        compose.onNodeWithContentDescription("播放").performClick()
        // The live room plays the m3u8 stream, and the replay room below plays the mp4, both
        // through the on-screen PlayerView.
        exoPlayerGot(file("sample.m3u8"))
        back()
        openRoom(5, "重走长征路回放")
        waitText("回放")
        compose.onNodeWithContentDescription("播放").performClick()
        exoPlayerGot(file("sample.mp4"))
    }

    @Test
    fun liveFullScreenPlaysTheStreamAndTheReplay() = start(tab = "直播") {
        openRoom(4, "红色故事会")
        waitDesc("全屏")
        // Read after the room is open, so the full-screen step must add one more viewer.
        val viewers = server.currentViewerCount(505)
        compose.onNodeWithContentDescription("全屏").performClick()
        exoPlayerGot(file("sample.m3u8"))
        compose.waitUntil(8_000) { server.currentViewerCount(505) == viewers + 1 }
        val forwards = server.forwardCount(505)
        compose.onNodeWithText("分享").performClick()
        compose.waitUntil(8_000) { server.forwardCount(505) == forwards + 1 }
        compose.onNodeWithText("立即分享").performClick()
        compose.waitUntil(8_000) { ShadowToast.getTextOfLatestToast() != null }
        back()
        back()
        openRoom(5, "重走长征路回放")
        waitDesc("全屏")
        compose.onNodeWithContentDescription("全屏").performClick()
        // The full-screen replay goes to a MediaPlayer, unlike the live stream above, which goes
        // to the PlayerView's ExoPlayer.
        mediaPlayerGot(file("sample.mp4"))
    }

    @Test
    fun videoPlayDeepLinkOpensThePlayerAndABlankVideoIdDoesNot() {
        start("hsyapp://video_play?id=2001&videoId=v2001&imageUrl=&title=重走长征路") {
            mediaPlayerGot(file("sample.mp4"))
            waitText("重走长征路")
        }
        // Cleared so the second launch is judged only by the players it creates.
        players.clear()
        // With a blank videoId the app must stay on home, show no title and create no player.
        start("hsyapp://video_play?id=2001&videoId=&imageUrl=&title=不该打开") {
            compose.onAllNodesWithText("首页").onFirst().assertExists()
            assertTrue(compose.onAllNodesWithText("不该打开").fetchSemanticsNodes().isEmpty())
            assertTrue(players.isEmpty())
        }
    }

    companion object {
        /**
         * Started once for the class, so counts carry over between tests.
         */
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() { server = Launch.startServer() }

        @AfterClass @JvmStatic
        fun stopServer() { server.stop() }
    }
}
