/*
 * Runs the whole flow once, printing each promise's outcome instead of asserting. Order matters:
 * the error-log address is set before any report can go out, initialize comes before
 * showConsentForm, the screen must exist before getEflUuid so the uuid can come from its page, and
 * the referrer service is installed just before getInstallReferrer asks for it.
 */
package com.elmerio.androidapp

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import almedor.network.NetworkManager
import com.almedor.sdk.AlmedorConsentActivity
import com.almedor.sdk.RNReactNativeAlmedorSdkModule
import com.almedor.sdk.RNReactNativeAlmedorSdkPackage
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standins.ErrorLogServer
import standins.PlayStoreReferrerService
import kotlin.concurrent.thread

/**
 * The README's start. React Native's runtime can't run on the JVM, so this plays its part: it makes
 * the ReactApplicationContext, resumes a host activity, gets the modules from the packages, calls
 * them as JavaScript would and hands the consent screen's result on as ReactActivity does.
 * Run it with: mvn test -Dtest=ReactHostExample
 */
@RunWith(RobolectricTestRunner::class)
class ReactHostExample {
    /**
     * Prints the settled promise through RecordingPromise.toString; await still fails the run if a
     * call never settles.
     */
    private fun call(name: String, method: (RecordingPromise) -> Unit) {
        val promise = RecordingPromise()
        method(promise)
        println("$name -> ${promise.await()}")
    }

    @Test
    fun run() {
        // The error-log server's stand-in, on this machine
        val errorLog = ErrorLogServer()
        NetworkManager.errorLogUrl = errorLog.url()
        val reactContext = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A resumed host gives the SDK module an activity to start the consent screen from.
        reactContext.onHostResume(host)
        val sdk = RNReactNativeAlmedorSdkPackage().createNativeModules(reactContext)
            .single() as RNReactNativeAlmedorSdkModule
        val referrer = InstallReferrerPackage().createNativeModules(reactContext)
            .single() as InstallReferrerModule

        call("initialize") {
            sdk.initialize(JavaOnlyMap.of("endpointUrl", "https://consent.example/form", "language", "en"), it)
        }

        // The consent page: showConsentForm opens the screen, the page posts accept-all, and the
        // screen's result goes back to the module.
        val consent = RecordingPromise()
        sdk.showConsentForm(consent)
        // The recorded intent carries the url and language the module put in, so the screen is
        // built from it.
        val started = shadowOf(host).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(AlmedorConsentActivity::class.java, started.intent).setup().get()
        println("consent screen loads ${shadowOf(screen.webView).lastLoadedUrl}")
        val page = shadowOf(screen.webView).getJavascriptInterface("android")
        // Calls the page's postMessage by reflection, as the consent screen test's post helper
        // does.
        page.javaClass.getMethod("postMessage", String::class.java)
            .invoke(page, """{"action":"accept-all","categories":["analytics","marketing"]}""")
        val result = shadowOf(screen)
        reactContext.onActivityResult(host, started.requestCode, result.resultCode, result.resultIntent)
        println("showConsentForm -> ${consent.await()}")

        call("getStoredConsent") { sdk.getStoredConsent(it) }
        // getEflUuid from React Native's native-modules thread: nothing is cached yet, so it asks
        // the consent page's localStorage, and the page answers.
        val uuid = RecordingPromise()
        // join returns once the module has queued its work; the idle then runs the JavaScript
        // evaluation on the main looper, and only after that can the page's answer go through the
        // recorded callback.
        thread { sdk.getEflUuid(uuid) }.join()
        shadowOf(Looper.getMainLooper()).idle()
        // The answer is JSON-encoded, quotes included, as evaluateJavascript delivers a string.
        shadowOf(screen.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"example-uuid\"")
        println("getEflUuid -> ${uuid.await()}")
        call("getConnectionType") { sdk.getConnectionType(it) }
        // The Play Store's referrer service's stand-in, answering with this install's referrer
        PlayStoreReferrerService.install(Bundle().apply {
            putString("install_referrer", "utm_source=example&utm_medium=readme")
            putLong("referrer_click_timestamp_seconds", 1765800000)
            putLong("install_begin_timestamp_seconds", 1765800060)
            putLong("referrer_click_timestamp_server_seconds", 1765800001)
            putLong("install_begin_timestamp_server_seconds", 1765800061)
            putString("install_version", "3.3.5")
            putBoolean("google_play_instant", false)
        })
        call("getInstallReferrer") { referrer.getInstallReferrer(it) }
        // postError resolves only after the server has answered, and the server stores a report
        // before answering, so awaitReport finds it at once; close then frees the port.
        call("postError") { sdk.postError("JS_ERROR", "Example error", "at App.js:1", it) }
        println("error-log server got ${errorLog.awaitReport("JS_ERROR")}")
        errorLog.close()
    }
}
