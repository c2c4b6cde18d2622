/*
 * Checks getInstallReferrer against a Play Store referrer service installed into Robolectric; each
 * call gets a fresh module from the package and awaits its promise. One test maps the service's
 * bundle keys onto the module's result keys and checks the connection is unbound afterwards; the
 * other walks the three failure codes.
 */
package com.elmerio.androidapp

import android.os.Bundle
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standins.PlayStoreReferrerService

@RunWith(RobolectricTestRunner::class)
class InstallReferrerModuleTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun getInstallReferrer(): RecordingPromise {
        val module = InstallReferrerPackage().createNativeModules(ReactApplicationContext(app)).single() as InstallReferrerModule
        return RecordingPromise().also { module.getInstallReferrer(it) }.await()
    }

    @Test
    fun resolvesTheStoresReferrerDetailsAndUnbinds() {
        PlayStoreReferrerService.install(Bundle().apply {
            putString("install_referrer", "utm_source=newsletter")
            // Put as longs but read back as doubles, since a ReadableMap exposes numbers only as
            // double.
            putLong("referrer_click_timestamp_seconds", 1700000001)
            putLong("install_begin_timestamp_seconds", 1700000002)
            putLong("referrer_click_timestamp_server_seconds", 1700000003)
            putLong("install_begin_timestamp_server_seconds", 1700000004)
            putString("install_version", "3.3.5")
            putBoolean("google_play_instant", true)
        })
        val details = getInstallReferrer().value as ReadableMap
        assertEquals("utm_source=newsletter", details.getString("referrerUrl"))
        assertEquals(1700000001.0, details.getDouble("referrerClickTimestamp"), 0.0)
        assertEquals(1700000002.0, details.getDouble("installBeginTimestamp"), 0.0)
        assertEquals(1700000003.0, details.getDouble("referrerClickTimestampServer"), 0.0)
        assertEquals(1700000004.0, details.getDouble("installBeginTimestampServer"), 0.0)
        assertEquals("3.3.5", details.getString("installVersion"))
        assertEquals(true, details.getBoolean("googlePlayInstantParam"))
        // One unbound connection shows the module released its binding after answering.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun rejectsWithoutStoreOrWhenTheServiceFails() {
        // Order matters here: the first call has no service installed, the second has one
        // installed with a null bundle, and the third makes that same service's component
        // unbindable.
        assertEquals("FEATURE_NOT_SUPPORTED", getInstallReferrer().code)

        PlayStoreReferrerService.install(null)
        assertEquals("REMOTE_EXCEPTION", getInstallReferrer().code)

        shadowOf(app).declareComponentUnbindable(PlayStoreReferrerService.COMPONENT)
        assertEquals("SERVICE_UNAVAILABLE", getInstallReferrer().code)
    }
}
