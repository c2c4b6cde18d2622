package com.almedor.sdk

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import almedor.network.NetworkManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import java.io.File
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread
import org.json.JSONObject

class AlmedorConsentActivity : AppCompatActivity() {
    lateinit var webView: WebView
    val TAG = "AlmedorConsentActivity"

    private fun clearAllWebViewData() {
        // A failure in any step skips the remaining clears and is reported instead of thrown, so
        // onCreate still goes on.
        try {
            // Clear all cookies
            CookieManager.getInstance().apply {
                removeAllCookies(null)
                removeSessionCookies(null)
                flush()
            }

            // Clear all WebStorage data
            WebStorage.getInstance().deleteAllData()

            // Clear WebViewDatabase (Form data, HTTP auth, etc.)
            WebViewDatabase.getInstance(this).apply {
                clearFormData()
                clearHttpAuthUsernamePassword()
            }

            // Clear WebView cache directory
            val webViewCacheDir = File(cacheDir, "webview")
            if (webViewCacheDir.exists()) {
                webViewCacheDir.deleteRecursively()
            }

            // Clear additional WebView preferences
            getSharedPreferences("WebViewChromiumPrefs", Context.MODE_PRIVATE).edit().clear().apply()
        } catch (e: Exception) {
            reportError(
                "WEBVIEW_CLEAR_ERROR",
                "Error clearing WebView data: ${e.message}",
                e.stackTraceToString()
            )
        }
    }

    private fun reportError(errorType: String, errorMessage: String, errorStack: String) {
        // Network I/O is not allowed on the main thread. A failed report is only logged and never
        // retried.
        thread {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(NetworkManager.errorLogUrl)
                connection = url.openConnection() as HttpURLConnection
                
                connection.apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    doOutput = true
                }

                // Get screen dimensions
                val displayMetrics = resources.displayMetrics
                val screenInfo = JSONObject().apply {
                    put("width", displayMetrics.widthPixels)
                    put("height", displayMetrics.heightPixels)
                }

                // Get package name from context
                val packageName: String = this@AlmedorConsentActivity.packageName ?: "empty_package_name"

                // Generate a unique UUID for this error report
                val uuid = UUID.randomUUID().toString()

                val mobileData = JSONObject().apply {
                    put("packageName", packageName)
                    put("uuid", uuid)
                    put("networkType", "UNKNOWN")
                    // This carries the API level number, for example "33", not a release name.
                    put("os", Build.VERSION.SDK_INT.toString())
                    put("platform", "android")
                    put("screen", screenInfo)
                }

                val jsonPayload = JSONObject().apply {
                    put("name", errorType)
                    put("message", errorMessage)
                    put("stack", errorStack)
                    put("mobileData", mobileData)
                }

                OutputStreamWriter(connection.outputStream).use { writer ->
                    writer.write(jsonPayload.toString())
                }

                // Reading responseCode sends the request. Only 200 counts as success, so other 2xx
                // codes are logged as failures.
                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "Error reported successfully: $errorType")
                } else {
                    Log.d(TAG, "Error reporting failed - Server returned status code: $responseCode")
                }
            } catch (e: Exception) {
                Log.d(TAG, "Exception while reporting error: ${e.message}")
            } finally {
                connection?.disconnect()
            }
        }
    }

    /**
     * Back presses are swallowed here and by the dispatcher callback below, so the screen closes
     * only on a terminal action.
     */
    override fun onBackPressed() {
        // Not allowed to go back
    }

    private fun setWindowBackgroundFromHostApp() {
        try {
            // Try to get a background from the host app
            val hostActivity = RNReactNativeAlmedorSdkModule.getHostActivity()
            if (hostActivity != null) {
                // Try to get the background from the host app's main window
                val hostWindow = hostActivity.window
                val hostBackground = hostWindow?.decorView?.background
                
                if (hostBackground != null) {
                    // Use the host app's background
                    window.setBackgroundDrawable(hostBackground)
                } else {
                    // Host app doesn't have a background, use default transparent
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                }
            } else {
                // No host activity available, use default transparent
                window.setBackgroundDrawableResource(android.R.color.transparent)
            }
        } catch (e: Exception) {
            // If anything fails, use a white background
            window.setBackgroundDrawableResource(android.R.color.white)
            Log.d(TAG, "Fallback to white background: ${e.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Set window background based on host app (do this early)
        setWindowBackgroundFromHostApp()

        // Enable edge-to-edge display for Android 11 (API level 30) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // With this set, content draws under the system bars. The insets listener below pads
            // the WebView back out from under them.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }

        // Disable back navigation while the consent screen is shown
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Not allowed to go back
                Log.d(TAG, "Back button is disabled")
            }
        })

        // A missing url still reaches loadUrl as an empty string. The language is injected by the
        // client on every page start.
        val consentUrl = intent.getStringExtra("url") ?: ""
        val language = intent.getStringExtra("language") ?: "en"         
        
        // Clear all existing WebView data before creating new instance
        clearAllWebViewData()

        // Create a new WebView instance
        webView = WebView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            
            // Set white background for WebView (will show through SafeArea)
            setBackgroundColor(Color.WHITE)
            
            // WebView settings
            settings.apply {
                // JavaScript and DOM storage are both needed, because the page reports choices
                // through window.android.postMessage and keeps efl-uuid in localStorage.
                javaScriptEnabled = true
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                loadWithOverviewMode = true
                useWideViewPort = true
                // Disable cache
                cacheMode = WebSettings.LOAD_NO_CACHE
                // Mixed content settings
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                // Disable WebSQL database
                databaseEnabled = false
            }

            // Clear cache for this WebView instance
            clearCache(true)
            clearHistory()
            clearFormData()
        }
        
        // The client reads webView and TAG from this activity, so webView must be assigned before
        // any page loads.
        webView.webViewClient = AlmedorConsentWebViewClient(language, this)
        webView.webChromeClient = WebChromeClient()
        
        // Add JavaScript interface for Android
        webView.addJavascriptInterface(object : Any() {
            // The "android" name below makes this callable from the page as
            // window.android.postMessage(jsonString). It runs on a WebView background thread, so
            // finish() is posted to the UI thread.
            @JavascriptInterface
            fun postMessage(message: String) {
                Log.d(TAG, "Received message from WebView: $message")
                try {
                    val json = JSONObject(message)
                    val action = json.optString("action")
                    val data = json.toString()
                    
                    when (action) {
                        "accept-all", "reject-all", "save" -> {
                            // These are terminal actions - user has made a choice
                            val resultIntent = Intent().apply {
                                putExtra("consentData", data)
                            }
                            Log.d(TAG, "User made choice, finishing activity with result: $data")
                            setResult(RESULT_OK, resultIntent)
                            // Finish the activity on the main thread
                            runOnUiThread {
                                finish()
                            }
                        }
                        "saved-consent" -> {
                            // This is just a notification that consent was saved
                            Log.d(TAG, "Consent saved notification")
                        }
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "Error processing WebView message: ${e.message}")
                    // Non-JSON messages land here and are both logged and reported.
                    reportError(
                        "WEBVIEW_MESSAGE_ERROR",
                        "Error processing WebView message: ${e.message}",
                        e.stackTraceToString()
                    )
                }
            }
        }, "android")

        setContentView(webView)

        // Handle window insets for SafeArea
        ViewCompat.setOnApplyWindowInsetsListener(webView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            // The insets are returned unconsumed, so they still reach any other listener.
            insets
        }
        
        // Track this activity as the one currently showing consent
        RNReactNativeAlmedorSdkModule.setCurrentConsentActivity(this)

        Log.d(TAG, "Loading URL: $consentUrl")
        webView.loadUrl(consentUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clear the current consent activity reference
        RNReactNativeAlmedorSdkModule.setCurrentConsentActivity(null)
        // Clear the host activity reference to prevent memory leaks
        RNReactNativeAlmedorSdkModule.setHostActivity(null)
        
        // Clean up WebView
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.clearCache(true)
        webView.clearHistory()
        webView.destroy()
    }
}
