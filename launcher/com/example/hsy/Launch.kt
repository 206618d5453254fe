// The start: plays the host's part (the device's launcher and its media player) under Robolectric
// and no more. It runs the stub server, starts MainActivity (with the deep link given as -Dlink=...),
// lets it settle and prints what the screen shows.
package com.example.hsy

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.hsy.page.DeepLinkManager
import com.example.hsy.page.MainActivity
import com.example.hsy.stub.StubServer
import java.net.ServerSocket
import java.net.URI
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Robolectric runs the app's own code on the JVM with shadowed Android classes. This test stands
 * in for the device, so the real MainActivity, Compose tree and network calls run unchanged.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    // Effects resume on the test's main thread, as rememberCoroutineScope's do on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun start() {
        // The server starts before the activity, so the first requests made during composition
        // find it listening. The finally block stops it even when launch or settle throws.
        val server = startServer()
        try {
            // use closes the ActivityScenario, destroying the activity before the server stops. A
            // missing or blank -Dlink launches the app as the launcher would.
            launch(System.getProperty("link")).use {
                settle(compose)
                // Prints one text per line on stdout; this is the run's only result.
                println(screenText(compose))
            }
        } finally {
            server.stop()
        }
    }

    companion object {
        /**
         * Runs the stub server on a free port of this machine and points the app's setting
         * hsy.api.base.url at it (once per JVM, as NetworkService reads it once).
         */
        fun startServer(): StubServer = StubServer(port = serverPort()).start()

        fun serverPort(): Int {
            val base = System.getProperty("hsy.api.base.url") ?: run {
                val port = ServerSocket(0).use { it.localPort }
                "http://127.0.0.1:$port/app-api/".also { System.setProperty("hsy.api.base.url", it) }
            }
            // When the property is already set, its port is reused, so every call in one JVM
            // returns the same port. A URL without an explicit port yields -1.
            return URI(base).port
        }

        /** Starts MainActivity as the launcher does, or as a VIEW of the link when one is given. */
        fun launch(link: String?): ActivityScenario<MainActivity> {
            DeepLinkManager.consumeRoute() // a new process holds no route from an earlier run
            // The device's media player: any data source "prepares" as a one-minute medium; nothing is decoded here.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
            // Only a non-blank link sets ACTION_VIEW and the data Uri. A null, empty or blank link
            // leaves a plain explicit intent.
            val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            if (!link.isNullOrBlank()) {
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(link)
            }
            return ActivityScenario.launch(intent)
        }

        /**
         * Lets the network answers arrive; a settle of the start's length (6 s or more) also waits
         * out the splash, which shows only once AdManager's read has landed, on a thread of its own.
         */
        fun settle(compose: ComposeTestRule, millis: Long = 6_000) {
            // Moves only the Compose clock, running frames and test-dispatcher work due within
            // millis. OkHttp's real threads do not advance with it.
            compose.mainClock.advanceTimeBy(millis)
            // Ten rounds of 100 ms real sleep give network threads about a second of wall time.
            repeat(10) {
                Thread.sleep(100)
                // an answer that came meanwhile resumes its effect on the test's dispatcher, which runs as the clock moves
                compose.mainClock.advanceTimeByFrame()
                compose.waitForIdle()
            }
            // Short settles stop here, including the 1 s ones called from the poll below, so they
            // never wait in turn.
            if (millis < 6_000) return
            // Polls for up to 20 s of real time. The screen counts as pending while a 开屏广告 node
            // exists or while no node carries any text, because hasText with an empty substring
            // matches every text node.
            compose.waitUntil(20_000) {
                val pending = compose.onAllNodesWithContentDescription("开屏广告").fetchSemanticsNodes().isNotEmpty() ||
                    compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().isEmpty()
                if (pending) settle(compose, 1_000)
                !pending
            }
        }

        /**
         * A rule to order before the compose rule. Compose applies state written outside a composition
         * through a post to the main looper, which the next test's reset of the looper would drop, and
         * with it every later apply: so the rule runs what is posted once the compose rule has ended, and
         * applies what came too late for that before the next compose rule first waits for idle.
         */
        fun appliesEarlierWrites() = TestRule { base, _ ->
            object : Statement() {
                // Pending apply notifications are sent before the rule's body, so writes made
                // before this compose rule reach it.
                override fun evaluate() {
                    Snapshot.sendApplyNotifications()
                    try {
                        base.evaluate()
                    } finally {
                        // Runs every task still posted to the main looper before it is reset,
                        // including Compose's apply posts.
                        shadowOf(Looper.getMainLooper()).idle()
                    }
                }
            }
        }

        /** Every text on the screen, in the order of the semantics tree. */
        fun screenText(compose: ComposeTestRule): String {
            val out = mutableListOf<String>()
            fun walk(node: SemanticsNode) {
                // Text holds a list, because a node may carry several strings; EditableText is a
                // single value.
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
                node.children.forEach(::walk)
            }
            // The unmerged tree gives each node only its own texts, so the pre-order walk lists
            // each string once.
            walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            return out.joinToString("\n")
        }
    }
}
