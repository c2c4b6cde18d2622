package com.almedor.sdk

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * Injects the language before each page runs and copies the page's efl-uuid into app preferences
 * after each load.
 */
class AlmedorConsentWebViewClient(
    private val language: String,
    private val activity: AlmedorConsentActivity
) : WebViewClient() {

    private fun checkAndCacheUuid() {
        val script = """
            (function() {
                try {
                    var uuid = localStorage.getItem('efl-uuid');
                    return uuid ? uuid : null;
                } catch(e) {
                    return null;
                }
            })();
        """.trimIndent()

        activity.webView.evaluateJavascript(script) { result ->
            val uuidValue = result?.trim()?.removeSurrounding("\"") ?: "null"
            
            if (uuidValue != "null" && uuidValue.isNotEmpty()) {
                val cleanUuid = uuidValue.removeSurrounding("\"")
                activity.getSharedPreferences("AlmedorConsentPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("efl_uuid", cleanUuid)
                    .apply()
                Log.d(activity.TAG, "💾 Auto-cached efl-uuid on page load: $cleanUuid")
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning false lets the WebView load every navigation itself, including other hosts.
        return false // Allow all URLs to load in the WebView
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        
        // Inject language content when page starts loading
        view?.let { webView ->
            // Quote the value as a JavaScript string literal so it cannot break out of the assignment
            val script = "window.almedorLanguageContent = ${JSONObject.quote(language)};"
            
            // This runs on each page start, redirects included, so the value is present on every
            // document.
            webView.evaluateJavascript(script) { result ->
                Log.d(activity.TAG, "Injected language: $language")
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.d(activity.TAG, "Page loaded: $url")
        
        // Cache the page's efl-uuid once the page has had time to store it
        view?.postDelayed({
            // This reads the id 1000 ms after load. A value written later is picked up only at the
            // next page finish.
            checkAndCacheUuid()
        }, 1000)
    }
}
