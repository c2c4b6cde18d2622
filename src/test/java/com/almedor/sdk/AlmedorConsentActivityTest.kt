package com.almedor.sdk

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlmedorConsentActivityTest {
    private fun startScreen(url: String = "https://consent.example/form", language: String = "de"): AlmedorConsentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AlmedorConsentActivity::class.java)
            .putExtra("url", url)
            .putExtra("language", language)
        return Robolectric.buildActivity(AlmedorConsentActivity::class.java, intent).setup().get()
    }

    @Test
    fun startsUnderAppCompatThemeAndLoadsTheGivenUrl() {
        val screen = startScreen()
        assertEquals("https://consent.example/form", shadowOf(screen.webView).lastLoadedUrl)
    }
}
