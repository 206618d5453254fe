/*
 * Drives the search page end to end against one StubServer that lives for the whole class, so
 * server counts carry over between tests. Each test runs inside openSearch, which launches the app
 * with no link and opens search from the home title bar. The scenario stays open until the test
 * body ends. search fills the single text field and submits, and reopen rebuilds the page so it
 * reads the saved history. Every step waits on visible text for at most 8 seconds.
 */
package com.example.hsy

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.hasScrollToIndexAction
import com.example.hsy.stub.StubServer
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Order 0 makes this rule the outer one, wrapping the compose rule at order 1.
     */
    @get:Rule(order = 0)
    val earlierWrites = Launch.appliesEarlierWrites()

    // Effects resume on the test's main thread, as rememberCoroutineScope's do on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * fetchSemanticsNodes gives an empty list when nothing matches instead of failing, so this
     * check can be polled; the text must match whole, not as a substring.
     */
    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitText(text: String) = compose.waitUntil(8_000) { has(text) }

    /** From the start, through the home title bar's search entry, to the search page. */
    private fun openSearch(block: () -> Unit) = Launch.launch(null).use {
        Launch.settle(compose)
        waitText("搜索")
        compose.onAllNodesWithText("搜索").onFirst().performClick()
        Launch.settle(compose, 500)
        block()
    }

    /** Back to home and into search again: a new search page reads the saved history. */
    private fun reopen() {
        compose.onNodeWithContentDescription("返回").performClick()
        Launch.settle(compose, 500)
        compose.onAllNodesWithText("搜索").onFirst().performClick()
        Launch.settle(compose, 500)
    }

    private fun search(query: String) {
        // The field is the only node with a set-text action, and the replacement discards whatever
        // text it held.
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        compose.onNodeWithText("搜索").performClick()
        Launch.settle(compose, 500)
    }

    @Test
    fun articleQueryFindsAndOpensIt() = openSearch {
        search("长征")
        waitText("长征精神永放光芒")
        compose.onNodeWithText("长征精神永放光芒").performClick()
        waitText("2025-06-01 09:30")
        waitText("原创")
    }

    @Test
    fun pullRefreshesWithTheFieldsTextAndMoreArticlesLoad() = openSearch {
        search("长征")
        waitText("长征精神永放光芒")
        // The field changes but nothing is submitted, so results for "红色" appear only if the
        // pull-down refresh reads the field's current text.
        compose.onNode(hasSetTextAction()).performTextReplacement("红色")
        compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        waitText("红色足迹：井冈山篇")
        // Three swipes up reach the end and load the next page; three more use up the pages, so
        // the end label shows.
        repeat(3) { compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeUp() } }
        waitText("红色足迹：古田篇")
        repeat(3) { compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeUp() } }
        waitText("没有更多了")
    }

    @Test
    fun videoQueryShowsWaterfallAndOpensPlayer() = openSearch {
        search("长征")
        compose.onNodeWithText("音视频").performClick()
        waitText("视频：重走长征路")
        // Read first because the server outlives each test; the wait then needs exactly one more
        // click.
        val views = server.clickCount(2001)
        compose.onNodeWithText("重走长征路").performClick()
        // waitForIdle in the condition lets pending UI work, such as the count request, run
        // between polls.
        compose.waitUntil(8_000) { compose.waitForIdle(); server.clickCount(2001) == views + 1 }
        waitText("分享")
    }

    @Test
    fun emptyQueryIsIgnoredAndNothingFoundSays() = openSearch {
        // An empty query is submitted; no "资讯" tab may appear, which shows that no search ran.
        compose.onNodeWithText("搜索").performClick()
        Launch.settle(compose, 500)
        check(!has("资讯"))
        search("nothing")
        waitText("暂无相关搜索结果")
    }

    @Test
    fun historyChipSearchesAgainAndClears() = openSearch {
        search("长征")
        // The rebuilt page must list the query just searched as history.
        reopen()
        waitText("搜索历史")
        compose.onNodeWithText("长征").performClick()
        waitText("长征精神永放光芒")
        check(!has("搜索历史"))
        reopen()
        waitText("搜索历史")
        compose.onNodeWithText("清除").performClick()
        compose.waitUntil(8_000) { !has("搜索历史") }
        reopen()
        // This is an exact match: after clearing, no "长征" chip is left.
        check(!has("长征"))
    }

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() { server = Launch.startServer() }

        @AfterClass @JvmStatic
        fun stopServer() { server.stop() }
    }
}
