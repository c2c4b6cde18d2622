/*
 * Exercises the SDK module as React Native would. setUp points error reports at a local server,
 * resets the module's static current screen, resumes a host activity on the React context and gets
 * the module from its package. Each call's promise is a RecordingPromise awaited by running the
 * main looper. For consent flows the test reads the activity start recorded on the host's shadow
 * and feeds a result back through reactContext.onActivityResult. The module's shared preferences
 * are read and seeded directly to check or prepare what it persists.
 */
package com.almedor.sdk

import almedor.network.NetworkManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import com.elmerio.androidapp.RecordingPromise
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWebView
import standins.ErrorLogServer
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RNReactNativeAlmedorSdkModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("AlmedorConsentPrefs", Context.MODE_PRIVATE)
    private val server = ErrorLogServer()
    private val reactContext = ReactApplicationContext(app)
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private lateinit var sdk: RNReactNativeAlmedorSdkModule

    @Before
    fun setUp() {
        NetworkManager.errorLogUrl = server.url()
        // The setter is static, so it is cleared here for every test rather than relying on a
        // fresh module.
        RNReactNativeAlmedorSdkModule.setCurrentConsentActivity(null)
        // A resumed host gives the module a current activity to start the screen from;
        // onHostDestroy later takes it away.
        reactContext.onHostResume(host)
        sdk = RNReactNativeAlmedorSdkPackage().createNativeModules(reactContext).single() as RNReactNativeAlmedorSdkModule
    }

    @After
    fun tearDown() = server.close()

    /**
     * Runs one call with a fresh RecordingPromise and waits until it settles, failing after ten
     * seconds.
     */
    private fun call(method: (RecordingPromise) -> Unit) = RecordingPromise().also(method).await()

    private fun initialize(language: String = "en") = call {
        sdk.initialize(JavaOnlyMap.of("endpointUrl", "https://consent.example/form", "language", language), it)
    }

    /** showConsentForm, then the screen's result handed on as ReactActivity does. */
    private fun consentResult(resultCode: Int, data: Intent?): RecordingPromise {
        val promise = RecordingPromise()
        sdk.showConsentForm(promise)
        val started = shadowOf(host).nextStartedActivityForResult
        // The request code comes from the recorded start, so the result reaches the module's
        // listener for that request.
        reactContext.onActivityResult(host, started.requestCode, resultCode, data)
        return promise.await()
    }

    private fun consent(json: String) = Intent().putExtra("consentData", json)

    private fun startedScreen(): AlmedorConsentActivity =
        Robolectric.buildActivity(AlmedorConsentActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .setup().get()

    @Test
    fun initializeResolvesTrueAndIsReadyTellsIt() {
        // isReady is false before initialize, and initialize also persists the endpoint under
        // endpoint_url.
        assertEquals(false, call { sdk.isReady(it) }.value)
        assertEquals(true, initialize().value)
        assertEquals(true, call { sdk.isReady(it) }.value)
        assertEquals("https://consent.example/form", prefs.getString("endpoint_url", null))
    }

    @Test
    fun initializeWithoutLanguageRejectsInvalidParameters() {
        // Language is required: without it the call rejects with INVALID_PARAMETERS and the module
        // stays not ready.
        val result = call { sdk.initialize(JavaOnlyMap.of("endpointUrl", "https://consent.example/form"), it) }
        assertEquals("INVALID_PARAMETERS", result.code)
        assertEquals(false, call { sdk.isReady(it) }.value)
    }

    @Test
    fun showConsentFormStartsTheScreenWithUrlAndLanguage() {
        initialize("fr")
        sdk.showConsentForm(RecordingPromise())
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(AlmedorConsentActivity::class.java.name, started.intent.component!!.className)
        // Pins the request code the module starts the screen with.
        assertEquals(1001, started.requestCode)
        assertEquals("https://consent.example/form", started.intent.getStringExtra("url"))
        assertEquals("fr", started.intent.getStringExtra("language"))
    }

    @Test
    fun showConsentFormRejectsBeforeInitializeAndWithoutActivity() {
        assertEquals("NOT_INITIALIZED", call { sdk.showConsentForm(it) }.code)
        initialize()
        // onHostDestroy drops the current activity, so the module has nothing to start the screen
        // from.
        reactContext.onHostDestroy()
        assertEquals("NO_ACTIVITY", call { sdk.showConsentForm(it) }.code)
    }

    @Test
    fun acceptAllOnThePageResolvesShowConsentFormAndIsStored() {
        initialize()
        val promise = RecordingPromise()
        sdk.showConsentForm(promise)
        val started = shadowOf(host).nextStartedActivityForResult
        // Built from the exact intent the module started, so url and language arrive as the module
        // set them.
        val screen = Robolectric.buildActivity(AlmedorConsentActivity::class.java, started.intent).setup().get()
        AlmedorConsentActivityTest.post(screen, """{"action":"accept-all"}""")
        val result = shadowOf(screen)
        // The screen's own result code and intent go back, covering the whole path from page
        // message to promise.
        reactContext.onActivityResult(host, started.requestCode, result.resultCode, result.resultIntent)

        assertEquals("""{"action":"accept-all"}""", promise.await().value)
        assertEquals("""{"action":"accept-all"}""", call { sdk.getStoredConsent(it) }.value)
    }

    @Test
    fun aConsentWithAnotherActionResolvesButIsNotStored() {
        initialize()
        // Any RESULT_OK consent resolves, but only accept-all, reject-all and save are stored in
        // these tests; preview is not.
        assertEquals("""{"action":"preview"}""", consentResult(Activity.RESULT_OK, consent("""{"action":"preview"}""")).value)
        assertNull(call { sdk.getStoredConsent(it) }.value)
    }

    @Test
    fun cancelResolvesTheStoredConsentOrRejectsAfterTheReport() {
        initialize()
        // With nothing stored, a cancel rejects with USER_CANCELED and also posts a CONSENT_ERROR
        // report.
        val cancelled = consentResult(Activity.RESULT_CANCELED, null)
        assertEquals("USER_CANCELED", cancelled.code)
        assertNotNull(server.awaitReport("CONSENT_ERROR"))

        // Once reject-all is stored, a later cancel resolves with that stored consent instead of
        // rejecting.
        consentResult(Activity.RESULT_OK, consent("""{"action":"reject-all"}"""))
        assertEquals("""{"action":"reject-all"}""", consentResult(Activity.RESULT_CANCELED, null).value)
    }

    @Test
    fun noDataOrAnotherResultCodeWithNothingStoredRejects() {
        initialize()
        // With nothing stored, RESULT_OK without data rejects CONSENT_ERROR, and any other code,
        // here RESULT_FIRST_USER, rejects UNKNOWN_ERROR.
        assertEquals("CONSENT_ERROR", consentResult(Activity.RESULT_OK, null).code)
        assertEquals("UNKNOWN_ERROR", consentResult(Activity.RESULT_FIRST_USER, null).code)
    }

    @Test
    fun getEflUuidReadsTheCacheFirst() {
        // A cached efl_uuid is returned without initialize or any open screen.
        prefs.edit().putString("efl_uuid", "cached-id").apply()
        assertEquals("cached-id", call { sdk.getEflUuid(it) }.value)
    }

    /** A device's WebView throws when it is called off the UI thread; Robolectric's doesn't. */
    @Implements(WebView::class)
    class UiThreadWebView : ShadowWebView() {
        @Implementation
        override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
            // Throws IllegalStateException, failing the test, if the module evaluates JavaScript
            // on its calling thread instead of posting to the main looper.
            check(Looper.myLooper() == Looper.getMainLooper()) { "A WebView method was called off the UI thread" }
            super.evaluateJavascript(script, callback)
        }
    }

    @Test
    @Config(shadows = [UiThreadWebView::class])
    fun getEflUuidFallsBackToTheScreensLocalStorageAndCachesIt() {
        // With no cache and no open screen, the call resolves null.
        assertNull(call { sdk.getEflUuid(it) }.value)

        initialize()
        sdk.showConsentForm(RecordingPromise())
        val screen = startedScreen()
        val promise = RecordingPromise()
        // React Native calls the method on its native-modules thread.
        thread { sdk.getEflUuid(promise) }.join()
        // join only shows the call returned; idling the main looper then runs the work the module
        // posted there, where evaluateJavascript must happen.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(screen.webView).lastEvaluatedJavascript.contains("localStorage.getItem('efl-uuid')"))
        // The page's answer is JSON-encoded; the promise resolves it unquoted and the value is
        // cached.
        shadowOf(screen.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"page-id\"")
        assertEquals("page-id", promise.await().value)
        assertEquals("page-id", prefs.getString("efl_uuid", null))
    }

    @Test
    fun changeLanguageSetsTheNextFormsLanguageAndNeedsInitialize() {
        // changeLanguage also needs initialize; afterwards it changes the language given to the
        // next screen started.
        assertEquals("NOT_INITIALIZED", call { sdk.changeLanguage("de", it) }.code)
        initialize("en")
        call { sdk.changeLanguage("de", it) }
        sdk.showConsentForm(RecordingPromise())
        assertEquals("de", shadowOf(host).nextStartedActivityForResult.intent.getStringExtra("language"))
    }

    @Test
    fun getConnectionTypeTellsWifiAndNone() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Gives the current active network Wi-Fi-only capabilities.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        assertEquals("WIFI", call { sdk.getConnectionType(it) }.value)

        // With no active network info the shadow's activeNetwork is null, which NetworkManager
        // labels NONE.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("NONE", call { sdk.getConnectionType(it) }.value)
    }

    @Test
    fun postErrorSendsTheReportAndResolvesWhetherTheServerTookIt() {
        assertEquals(true, call { sdk.postError("JS_ERROR", "boom", "at App.js:1", it) }.value)
        val report = server.awaitReport("JS_ERROR")!!
        assertEquals("boom", report.getString("message"))
        assertEquals("at App.js:1", report.getString("stack"))
        // Relies on Robolectric's default active network reporting a cellular transport.
        assertEquals("CELLULAR", report.getJSONObject("mobileData").getString("networkType"))

        // The server answers 404 on any other path, so postError resolves false rather than
        // rejecting.
        NetworkManager.errorLogUrl = server.url().replace("/mobile", "/elsewhere")
        assertEquals(false, call { sdk.postError("JS_ERROR", "boom", "", it) }.value)
    }

    @Test
    fun closeSdkClearsWebViewDataAndKeepsTheConsent() {
        initialize()
        consentResult(Activity.RESULT_OK, consent("""{"action":"save"}"""))
        CookieManager.getInstance().setCookie("https://consent.example", "session=1")

        // closeSDK resets readiness and WebView cookies but keeps the stored consent; clearAllData
        // below also removes consent, efl_uuid, endpoint and language.
        call { sdk.closeSDK(it) }
        assertEquals(false, call { sdk.isReady(it) }.value)
        assertNull(CookieManager.getInstance().getCookie("https://consent.example"))
        assertEquals("""{"action":"save"}""", call { sdk.getStoredConsent(it) }.value)
    }

    @Test
    fun clearAllDataWipesConsentUuidUrlAndLanguage() {
        initialize()
        consentResult(Activity.RESULT_OK, consent("""{"action":"save"}"""))
        prefs.edit().putString("efl_uuid", "cached-id").apply()

        call { sdk.clearAllData(it) }
        assertEquals(false, call { sdk.isReady(it) }.value)
        assertNull(call { sdk.getStoredConsent(it) }.value)
        assertNull(call { sdk.getEflUuid(it) }.value)
        assertNull(prefs.getString("endpoint_url", null))
        assertNull(prefs.getString("language", null))
    }

    @Test
    fun jsonConverterTurnsNestedMapsAndArraysOfAllTypes() {
        // Covers null, boolean, number, string, nested map and nested array, each inside both a
        // map and an array; a null map entry must become JSON null, not be dropped.
        val map = JavaOnlyMap.of(
            "none", null, "flag", true, "count", 2.5, "name", "x",
            "inner", JavaOnlyMap.of("list", JavaOnlyArray.of(null, false, 1.0, "y", JavaOnlyMap.of("k", "v"), JavaOnlyArray.of(3.0)))
        )
        val json = RNReactNativeAlmedorSdkModule.JsonConverter.toJsonObject(map)
        assertTrue(json.has("none") && json.isNull("none"))
        assertTrue(json.getBoolean("flag"))
        assertEquals(2.5, json.getDouble("count"), 0.0)
        assertEquals("x", json.getString("name"))
        val list = json.getJSONObject("inner").getJSONArray("list")
        assertTrue(list.isNull(0))
        assertFalse(list.getBoolean(1))
        assertEquals(1.0, list.getDouble(2), 0.0)
        assertEquals("y", list.getString(3))
        assertEquals("v", list.getJSONObject(4).getString("k"))
        assertEquals(3.0, list.getJSONArray(5).getDouble(0), 0.0)
    }
}
