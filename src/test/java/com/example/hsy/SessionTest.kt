/*
 * Checks the repository's token handling without any UI. logIn starts a fresh StubServer with the
 * given token lifetimes, requests a login SMS code, reads the code back from the server and logs
 * in, storing the tokens through AuthManager. Each test then either sleeps past the access
 * lifetime or cancels a refresh. @After stops that test's server.
 */
package com.example.hsy

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.hsy.model.AuthData
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.NetworkService
import com.example.hsy.page.DeepLinkManager
import com.example.hsy.page.LOGIN_ROUTE
import com.example.hsy.page.MainActivity
import com.example.hsy.stub.StubServer
import com.example.hsy.util.AuthManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Session expiry: business code 401 -> refresh-token -> one retry; a refused refresh logs out. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repo = ApiRepository()
    private lateinit var server: StubServer

    /**
     * This must run first in every test: server is set only here, and stop reads it.
     */
    private fun logIn(accessTtl: Long, refreshTtl: Long): AuthData = runBlocking {
        server = StubServer(Launch.serverPort(), accessTtlMillis = accessTtl, refreshTtlMillis = refreshTtl).start()
        NetworkService.init(app)
        repo.sendSmsCode(MOBILE, 1)
        // lastCode reads the code the server issued for scene 1; either !! fails the test if the
        // code or the login is missing.
        val user = repo.smsLogin(MOBILE, server.lastCode(MOBILE, 1)!!)!!
        AuthData(userId = user.userId, accessToken = user.accessToken, refreshToken = user.refreshToken)
            .also { AuthManager.saveAuthData(app, it) }
    }

    @After
    fun stop() = server.stop()

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallRetried() = runBlocking {
        val before = logIn(accessTtl = 300, refreshTtl = 60_000)
        // Sleeping 400 ms passes the 300 ms access lifetime, while the refresh token, valid for 60
        // s, still works.
        Thread.sleep(400)
        assertEquals(MOBILE, repo.getUserInfo()?.mobile)
        assertNotEquals(before.accessToken, AuthManager.getAccessToken(app))
    }

    @Test
    fun refusedRefreshClearsAuthAndOpensLogin() = runBlocking {
        logIn(accessTtl = 300, refreshTtl = 300)
        // Both tokens have lapsed, so the refresh is refused and getUserInfo gives no user.
        Thread.sleep(400)
        assertNull(repo.getUserInfo()?.mobile)
        assertFalse(AuthManager.isLoggedIn(app))
        assertEquals(LOGIN_ROUTE, DeepLinkManager.consumeRoute())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun refreshCancelledInFlightKeepsTheLogin() = runBlocking {
        val before = logIn(accessTtl = 60_000, refreshTtl = 60_000)
        // The caller leaves while the refresh request is out: the request is cancelled, the login is not.
        launch(start = CoroutineStart.UNDISPATCHED) { repo.refreshToken() }.cancelAndJoin()
        assertEquals(before.refreshToken, AuthManager.getRefreshToken(app))
        assertEquals(before.accessToken, AuthManager.getAccessToken(app))
    }

    private companion object {
        const val MOBILE = "13900000001"
    }
}
