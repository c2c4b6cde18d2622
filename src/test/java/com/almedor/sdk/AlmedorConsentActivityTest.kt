/*
 * Drives the consent screen under Robolectric: each test starts it with url and language extras,
 * then acts as the page would, through the WebView client's callbacks or the JavaScript interface
 * registered as android. It then checks what the screen loads, evaluates, stores and returns. The
 * property initializer points NetworkManager.errorLogUrl at a local server before each test, so
 * reports the screen sends can be awaited, and tearDown stops that server.
 */
package com.almedor.sdk

import almedor.network.NetworkManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standins.ErrorLogServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlmedorConsentActivityTest {
    private val server = ErrorLogServer().also { NetworkManager.errorLogUrl = it.url() }

    @After
    fun tearDown() = server.close()

    private fun startScreen(): AlmedorConsentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AlmedorConsentActivity::class.java)
            .putExtra("url", "https://consent.example/form")
            .putExtra("language", "de")
        return Robolectric.buildActivity(AlmedorConsentActivity::class.java, intent).setup().get()
    }

    companion object {
        /** The page's window.android.postMessage(json). */
        fun post(screen: AlmedorConsentActivity, message: String) {
            // Fetches the object registered under android and calls its postMessage(String) by
            // reflection; the module tests reuse this helper.
            val android = shadowOf(screen.webView).getJavascriptInterface("android")
            android.javaClass.getMethod("postMessage", String::class.java).invoke(android, message)
        }
    }

    @Test
    fun startsUnderAppCompatThemeAndLoadsTheGivenUrl() {
        val screen = startScreen()
        assertEquals("https://consent.example/form", shadowOf(screen.webView).lastLoadedUrl)
    }

    @Test
    fun injectsTheLanguageOnPageStartAndCachesTheUuidAfterLoad() {
        val screen = startScreen()
        val page = shadowOf(screen.webView)
        val client = screen.webView.webViewClient
        client.onPageStarted(screen.webView, "https://consent.example/form", null)
        assertEquals("window.almedorLanguageContent = \"de\";", page.lastEvaluatedJavascript)
        client.onPageFinished(screen.webView, "https://consent.example/form")

        // The screen is expected to query localStorage within a second of onPageFinished; idleFor
        // runs the main-looper work scheduled up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(page.lastEvaluatedJavascript.contains("localStorage.getItem('efl-uuid')"))
        // evaluateJavascript hands back the JSON encoding of a string, quotes included, and the
        // screen must store it without them.
        page.lastEvaluatedJavascriptCallback.onReceiveValue("\"uuid-1\"")
        val prefs = screen.getSharedPreferences("AlmedorConsentPrefs", Context.MODE_PRIVATE)
        assertEquals("uuid-1", prefs.getString("efl_uuid", null))
    }

    @Test
    fun terminalActionsFinishWithTheConsent() {
        // Each of these actions must finish the screen with RESULT_OK, passing the page's message
        // unchanged as consentData.
        for (action in listOf("accept-all", "reject-all", "save")) {
            val screen = startScreen()
            post(screen, """{"action":"$action"}""")
            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            assertEquals("""{"action":"$action"}""", shadowOf(screen).resultIntent.getStringExtra("consentData"))
        }
    }

    @Test
    fun savedConsentAndBackKeepTheScreenOpen() {
        val screen = startScreen()
        // saved-consent, unlike the finishing actions, must leave the screen open, and so must
        // back.
        post(screen, """{"action":"saved-consent"}""")
        screen.onBackPressedDispatcher.onBackPressed()
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aMessageThatIsNotJsonIsReported() {
        post(startScreen(), "not json")
        // The screen reports on another thread, so awaitReport waits up to ten seconds for it.
        assertNotNull(server.awaitReport("WEBVIEW_MESSAGE_ERROR"))
    }
}
