/*
 * Covers start-up: the splash gives way to the bottom bar, and a link sent to an activity that is
 * already running opens its page. The StubServer is started once for the class; because it is
 * nullable, stopServer does nothing when it never started.
 */
package com.example.hsy

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import android.content.Intent
import android.net.Uri
import com.example.hsy.page.MainActivity
import com.example.hsy.stub.StubServer
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Robolectric
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0)
    val earlierWrites = Launch.appliesEarlierWrites()

    // Effects resume on the test's main thread, as rememberCoroutineScope's do on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun splashThenBottomBar() {
        Launch.launch(null).use {
            // Also matches "跳过" when it is part of a longer label.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("跳过", substring = true).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("跳过", substring = true).assertIsDisplayed()
            Launch.settle(compose)
            // Prints what Launch.screenText returns to the test output.
            println(Launch.screenText(compose))
            compose.onAllNodesWithText("首页").onFirst().assertIsDisplayed()
            compose.onNodeWithText("视频").assertIsDisplayed()
            compose.onNodeWithText("我的").assertIsDisplayed()
        }
    }

    @Test
    fun aLinkDeliveredToTheRunningAppOpensItsRoute() {
        // Built directly rather than through Launch.launch, so it starts with no link; setup
        // drives it to the resumed state.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Launch.settle(compose)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("hsyapp://detail?id=1001")))
        // Each poll settles first, then needs both the bottom bar gone and the article shown;
        // runCatching turns a failed assertion into false.
        compose.waitUntil(10_000) {
            Launch.settle(compose, 200)
            compose.onAllNodesWithText("我的").fetchSemanticsNodes().isEmpty() &&
                runCatching { compose.onNodeWithText("长征精神永放光芒").assertIsDisplayed() }.isSuccess
        }
        compose.onNodeWithText("长征精神永放光芒").assertIsDisplayed()
        compose.onNodeWithText("我的").assertDoesNotExist()
        controller.close()
    }

    companion object {
        private var server: StubServer? = null

        @BeforeClass @JvmStatic
        fun startServer() { server = Launch.startServer() }

        @AfterClass @JvmStatic
        fun stopServer() { server?.stop() }
    }
}
