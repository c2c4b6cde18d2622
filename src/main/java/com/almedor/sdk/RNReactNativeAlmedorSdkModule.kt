/*
 * Bridges a React Native app to a native consent screen. JavaScript first calls initialize with an
 * endpoint URL and a language; these are kept in memory and in a private SharedPreferences file.
 * showConsentForm then launches AlmedorConsentActivity for a result, and onActivityResult settles
 * the single tracked promise with the returned consent JSON, or with the last stored consent when
 * no usable data comes back. The efl-uuid value is read from the consent WebView's localStorage
 * through the static activity reference in the companion object and cached in the same
 * preferences. Other calls wipe WebView storage or preferences, change the language, or convert
 * React Native maps and arrays to org.json values.
 */
package com.almedor.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebViewDatabase
import almedor.network.NetworkManager
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Registers itself as an ActivityEventListener in init, so onActivityResult receives results for
 * activities started from the React host activity. The registration is never removed in this
 * class.
 */
class RNReactNativeAlmedorSdkModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {
    
    private val TAG = "AlmedorSDK"
    private val CONSENT_REQUEST_CODE = 1001
    /**
     * All four keys below live in this one preferences file, so a single clear() in clearAllData
     * removes consent, cached UUID, URL and language together.
     */
    private val PREFS_NAME = "AlmedorConsentPrefs"
    private val CONSENT_KEY = "stored_consent"
    private val URL_KEY = "endpoint_url"
    private val LANGUAGE_KEY = "language"
    private val UUID_KEY = "efl_uuid"
    
    /**
     * These in-memory copies are what showConsentForm puts into the intent extras. Both are null
     * again after clearAllData.
     */
    private var endpointUrl: String? = null
    private var language: String? = null
    /**
     * Gates showConsentForm and changeLanguage. Only initialize sets it true; closeSDK and
     * clearAllData set it false.
     */
    private var isInitialized = false
    /**
     * Holds the JavaScript promise of the one outstanding showConsentForm call until
     * onActivityResult handles CONSENT_REQUEST_CODE.
     */
    private var pendingPromise: Promise? = null
    
    /**
     * Lazy, so the preferences file is opened on first use rather than while the module is being
     * constructed.
     */
    private val sharedPreferences by lazy {
        reactContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
    /**
     * Created eagerly with the React context. It serves getConnectionType, postError and every
     * error report sent from this class.
     */
    private val networkManager = NetworkManager(reactContext)
    
    init {
        reactContext.addActivityEventListener(this)
    }

    /**
     * JavaScript finds the module under this name, e.g. NativeModules.RNReactNativeAlmedorSdk.
     */
    override fun getName(): String {
        return "RNReactNativeAlmedorSdk"
    }

    /**
     * Required by ActivityEventListener; new intents are not handled here.
     */
    override fun onNewIntent(intent: Intent) {
    }

    /**
     * 🚀 PROACTIVELY cache UUID from WebView after consent interactions
     */
    private fun cacheUuidFromWebView() {
        try {
            // Works only while a consent activity has registered itself in the companion object.
            // If none has, nothing is cached and nothing is logged.
            val activity = getCurrentConsentActivity()
            if (activity != null) {
                // The try inside the script turns a localStorage exception into null instead of a
                // script error. The callback gets the result as JSON text, so a stored abc arrives
                // as "abc" with quotes, and a missing value arrives as the text null.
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
                    val cleanResult = result?.trim()?.removeSurrounding("\"") ?: "null"
                    
                    // After trimming and stripping one pair of quotes, "abc" becomes abc. The
                    // literal null and the empty string are skipped, which leaves any existing
                    // cache entry in place.
                    if (cleanResult != "null" && !cleanResult.isEmpty()) {
                        val uuid = cleanResult.removeSurrounding("\"")
                        // apply() writes asynchronously, so a getEflUuid call made right
                        // afterwards might not see the value yet.
                        sharedPreferences.edit().putString(UUID_KEY, uuid).apply()
                        Log.d(TAG, "💾 Proactively cached efl-uuid: $uuid")
                    }
                }
            }
        } catch (e: Exception) {
            // A failure is only logged. No caller waits on this method.
            Log.w(TAG, "Could not proactively cache UUID: ${e.message}")
        }
    }

    /**
     * Resolves with whatever NetworkManager.getNetworkType returns. There is no rejection path
     * here.
     */
    @ReactMethod
    fun getConnectionType(promise: Promise) {
        // Delegate to the NetworkManager class
        promise.resolve(networkManager.getNetworkType())
    }

    /**
     * Clear all WebView data including localStorage
     */
    private fun clearAllWebViewData() {
        try {
            // Clears WebView state for the whole app process, not only for the consent screen.
            // This includes localStorage, which is where the consent page keeps efl-uuid.
            val cookieManager = CookieManager.getInstance()
            // Both removals take a null callback and finish asynchronously. flush() then persists
            // the cookie store.
            cookieManager.removeAllCookies(null)
            cookieManager.removeSessionCookies(null)
            cookieManager.flush()
            
            val webStorage = WebStorage.getInstance()
            webStorage.deleteAllData()
            
            val webViewDatabase = WebViewDatabase.getInstance(reactContext)
            webViewDatabase.clearFormData()
            webViewDatabase.clearHttpAuthUsernamePassword()
            
            // Also deletes a webview folder under the app cache and empties the
            // WebViewChromiumPrefs preferences file.
            val cacheDir = File(reactContext.cacheDir, "webview")
            if (cacheDir.exists()) {
                cacheDir.deleteRecursively()
            }
            
            val webviewPrefs = reactContext.getSharedPreferences("WebViewChromiumPrefs", Context.MODE_PRIVATE)
            webviewPrefs.edit().clear().apply()
            
        } catch (e: Exception) {
            // Errors are logged and reported but not rethrown, so closeSDK still resolves. The
            // UUID cached in AlmedorConsentPrefs survives this clear.
            Log.e(TAG, "Error clearing WebView data from module: ${e.message}")
            
            networkManager.reportError(
                "WEBVIEW_CLEAR_ERROR",
                "Error clearing WebView data from module: ${e.message}",
                e.stackTraceToString()
            ) { success: Boolean ->
                Log.d(TAG, "Error report sent for WebView clear error: $success")
            }
        }
    }

    @ReactMethod
    fun initialize(options: ReadableMap, promise: Promise) {
        try {
            // Both keys must be present. A non-string value makes getString throw, and the catch
            // below handles it.
            if (!options.hasKey("endpointUrl") || !options.hasKey("language")) {
                promise.reject("INVALID_PARAMETERS", "Both endpointUrl and language are required")
                return
            }

            endpointUrl = options.getString("endpointUrl")
            language = options.getString("language")
            
            // The first apply is Kotlin's scope function on the editor. The second is
            // Editor.apply, which commits both strings asynchronously.
            sharedPreferences.edit().apply {
                putString(URL_KEY, endpointUrl)
                putString(LANGUAGE_KEY, language)
            }.apply()
            
            // Set only after the fields and preferences are written, so a failure above leaves the
            // SDK uninitialized.
            isInitialized = true
            Log.d(TAG, "Initialized Almedor SDK with URL: $endpointUrl and language: $language")
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing SDK: ${e.message}")
            
            // The promise is rejected inside the callback handed to reportError, not directly
            // here.
            networkManager.reportError(
                "INITIALIZE_ERROR",
                "Failed to initialize Almedor SDK: ${e.message}",
                e.stackTraceToString()
            ) {
                promise.reject("INITIALIZE_ERROR", "Failed to initialize Almedor SDK: ${e.message}", e)
            }
        }
    }

    @ReactMethod
    fun showConsentForm(promise: Promise) {
        // Rejecting here leaves any earlier pending promise untouched.
        if (!isInitialized) {
            promise.reject("NOT_INITIALIZED", "SDK not initialized")
            return
        }
        
        // Only one request is tracked at a time. A second call before a result arrives replaces
        // the earlier promise, so that one is rejected here rather than left unsettled.
        pendingPromise?.reject("CONSENT_REPLACED", "A newer showConsentForm call replaced this one")
        pendingPromise = promise
        // The current foreground React activity. Without one, nothing can start the consent
        // screen.
        val activity = reactContext.currentActivity

        if (activity == null) {
            promise.reject("NO_ACTIVITY", "No activity available")
            pendingPromise = null
            return
        }
        
        try {
            // Remember the host activity
            setHostActivity(activity)
            
            // Extras come from the in-memory fields, so a changeLanguage call affects only
            // launches that happen after it.
            val intent = Intent(reactContext, AlmedorConsentActivity::class.java).apply {
                putExtra("url", endpointUrl)
                putExtra("language", language)
            }
            // Request code 1001 lets onActivityResult pick this result out from others delivered
            // to the listener.
            activity.startActivityForResult(intent, CONSENT_REQUEST_CODE)
        } catch (e: Exception) {
            Log.e(TAG, "Error launching consent form: ${e.message}")
            
            networkManager.reportError(
                "LAUNCH_ERROR",
                "Failed to launch consent form: ${e.message}",
                e.stackTraceToString()
            ) {
                promise.reject("LAUNCH_ERROR", "Failed to launch consent form: ${e.message}", e)
            }
            // Cleared so a later onActivityResult does not settle a promise that has already been
            // handed to the rejection callback.
            pendingPromise = null
        }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored entirely, and pendingPromise is left as
        // it is.
        if (requestCode == CONSENT_REQUEST_CODE) {
            // The reportError callbacks run later, from NetworkManager's thread, so they settle
            // this local rather than pendingPromise, which is cleared below.
            val promise = pendingPromise
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The consent activity returns its result as a JSON string in this extra.
                    val result = data?.getStringExtra("consentData")
                    if (result != null) {
                        try {
                            // The JSON is parsed only to read action. The original string is what
                            // gets stored and returned.
                            val consentData = JSONObject(result)
                            val action = consentData.optString("action")
                            
                            // Only these three actions are saved as the fallback consent, e.g.
                            // {"action":"save",...}. Any other action is returned to JavaScript
                            // but not persisted.
                            if (action in listOf("accept-all", "reject-all", "save")) {
                                sharedPreferences.edit().putString(CONSENT_KEY, result).apply()
                                Log.d(TAG, "Saved user consent action: $action")
                                
                                // CACHE UUID AFTER USER ACTION
                                cacheUuidFromWebView()
                            }
                        } catch (e: Exception) {
                            // A parse failure is logged only. The raw string is still resolved
                            // below.
                            Log.e(TAG, "Error parsing consent data for action check: ${e.message}")
                        }
                        
                        // Resolves with the raw string whether or not it parsed or was stored.
                        pendingPromise?.resolve(result)
                    } else {
                        // Fallback to stored consent if data is null
                        val storedConsent = sharedPreferences.getString(CONSENT_KEY, null)
                        if (storedConsent != null && storedConsent.isNotEmpty()) {
                            Log.d(TAG, "Using stored consent as fallback: $storedConsent")
                            pendingPromise?.resolve(storedConsent)
                        } else {
                            // An empty string is sent as the stack because there is no exception
                            // here.
                            networkManager.reportError(
                                "CONSENT_ERROR",
                                "Consent data was null from activity result and no stored consent available",
                                ""
                            ) { _: Boolean ->
                                promise?.reject("CONSENT_ERROR", "Consent data was null")
                            }
                        }
                    }
                }
                
                // RESULT_CANCELED is also what Android delivers when an activity finishes without
                // calling setResult.
                Activity.RESULT_CANCELED -> {
                    // Check if we should return stored consent even if user cancelled
                    val storedConsent = sharedPreferences.getString(CONSENT_KEY, null)
                    // Previously saved consent is returned as a success, so JavaScript cannot tell
                    // a cancel from a fresh answer here.
                    if (storedConsent != null && storedConsent.isNotEmpty()) {
                        Log.d(TAG, "User canceled but returning stored consent: $storedConsent")
                        pendingPromise?.resolve(storedConsent)
                    } else {
                        networkManager.reportError(
                            "CONSENT_ERROR",
                            "Consent data was null from activity result",
                            ""
                        ) { _: Boolean ->
                            promise?.reject("USER_CANCELED", "User canceled the consent flow")
                        }
                    }
                }
                
                else -> {
                    // Fallback to stored consent for unknown errors
                    val storedConsent = sharedPreferences.getString(CONSENT_KEY, null)
                    // Handles any custom result code with the same stored-consent fallback.
                    if (storedConsent != null && storedConsent.isNotEmpty()) {
                        pendingPromise?.resolve(storedConsent)
                    } else {
                        networkManager.reportError(
                            "UNKNOWN_ERROR",
                            "Unknown error occurred",
                            ""
                        ) { _: Boolean ->
                            promise?.reject("UNKNOWN_ERROR", "Unknown error occurred")
                        }
                    }
                }
            }
            // Runs after every branch. Resolves above have already used the field, and deferred
            // rejections use the local copy.
            pendingPromise = null
        }
    }

    @ReactMethod
    fun getStoredConsent(promise: Promise) {
        try {
            // Resolves null when nothing has been saved. Otherwise it returns the raw JSON string
            // stored by onActivityResult.
            val consent = sharedPreferences.getString(CONSENT_KEY, null)
            promise.resolve(consent)
        } catch (e: Exception) {
            promise.reject("GET_CONSENT_ERROR", "Failed to get stored consent: ${e.message}", e)
        }
    }

    @ReactMethod
    fun getEflUuid(promise: Promise) {
        // Try cache first
        val cachedUuid = sharedPreferences.getString(UUID_KEY, null)
        // A cache hit is returned without touching any WebView. The cache is written here and by
        // cacheUuidFromWebView, and wiped only by clearAllData.
        if (cachedUuid != null && cachedUuid.isNotEmpty()) {
            Log.d(TAG, "Retrieved efl-uuid from cache: $cachedUuid")
            promise.resolve(cachedUuid)
            return
        }
        
        // Fallback to WebView if cache is empty
        val activity = getCurrentConsentActivity()
        
        if (activity == null) {
            // Resolves null rather than rejecting, so null covers both "no UUID" and "no WebView
            // to ask".
            promise.resolve(null)
            return
        }
        
        try {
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

            // React Native calls this on its native-modules thread, and WebView methods must run on
            // the UI thread. The promise is settled inside the callback, after getEflUuid has returned.
            activity.runOnUiThread {
                // Uses the same quote stripping as cacheUuidFromWebView. For example, the callback
                // text "abc" resolves as abc and is cached.
                activity.webView.evaluateJavascript(script) { result ->
                    val cleanResult = result?.trim()?.removeSurrounding("\"") ?: "null"
                
                    if (cleanResult != "null" && cleanResult.isNotEmpty()) {
                        val uuid = cleanResult.removeSurrounding("\"")
                        Log.d(TAG, "Retrieved efl-uuid from WebView: $uuid")
                    
                        // Cache the UUID
                        sharedPreferences.edit().putString(UUID_KEY, uuid).apply()
                    
                        promise.resolve(uuid)
                    } else {
                        Log.d(TAG, "No efl-uuid found in localStorage")
                        promise.resolve(null)
                    }
                }
            }
            
        } catch (e: UninitializedPropertyAccessException) {
            promise.resolve(null)
        } catch (e: Exception) {
            Log.w(TAG, "Error getting efl-uuid from WebView: ${e.message}")
            // This method never rejects. Every failure it catches resolves null.
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun postError(errorType: String, errorMessage: String, errorStack: String, promise: Promise) {
        // The promise is passed straight to NetworkManager, which is responsible for settling it.
        networkManager.postError(errorType, errorMessage, errorStack, promise)
    }

    @ReactMethod
    fun closeSDK(promise: Promise) {
        try {
            // endpointUrl, language and the preference values are kept, but initialize must run
            // again before showConsentForm is accepted.
            isInitialized = false
            // clearAllWebViewData catches its own errors, so a failed clear still ends in resolve.
            clearAllWebViewData()
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("CLOSE_SDK_ERROR", "Failed to close SDK: ${e.message}", e)
        }
    }

    @ReactMethod
    fun clearAllData(promise: Promise) {
        try {
            // This wipes the whole AlmedorConsentPrefs file: consent, cached efl-uuid, URL and
            // language. WebView storage is left untouched.
            sharedPreferences.edit().clear().apply()
            // In-memory state is reset to match the emptied preferences. A pending consent promise
            // is not touched.
            isInitialized = false
            endpointUrl = null
            language = null
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("CLEAR_DATA_ERROR", "Failed to clear data: ${e.message}", e)
        }
    }

    @ReactMethod
    fun isReady(promise: Promise) {
        // True from a successful initialize until closeSDK or clearAllData.
        promise.resolve(isInitialized)
    }

    /**
     * Changes the SDK language.
     * The new language is saved to SharedPreferences, so the next call to
     * showConsentForm (which uses native Java 'intent.putExtra') will automatically use it.
     * No WebView reload is forced.
     */
    @ReactMethod
    fun changeLanguage(newLanguage: String, promise: Promise) {
        if (!isInitialized) {
            promise.reject("NOT_INITIALIZED", "SDK not initialized")
            return
        }

        // newLanguage is stored as given and sent as the language extra on the next
        // showConsentForm.
        try {
            // Update in-memory variable
            this.language = newLanguage
            // Update SharedPreferences
            sharedPreferences.edit().putString(LANGUAGE_KEY, newLanguage).apply()
            
            // Note: No immediate WebView reload or configuration push is performed here,
            // because 'showConsentForm' uses native 'putExtra' to set the language.
            
            promise.resolve(null) // Success
        } catch (e: Exception) {
            promise.reject("CHANGE_LANGUAGE_ERROR", "Failed to change language: ${e.message}", e)
        }
    }
    
    /**
     * Recursively copies React Native maps and arrays into org.json types. Nested maps and arrays
     * become nested JSONObject and JSONArray values.
     */
    object JsonConverter {
        fun toJsonObject(readableMap: ReadableMap): JSONObject {
            val jsonObject = JSONObject()
            val iterator = readableMap.keySetIterator()
            while (iterator.hasNextKey()) {
                val key = iterator.nextKey()
                // Each ReadableType case has a branch, so every key is copied. Explicit nulls
                // become JSONObject.NULL, so the key stays present.
                when (readableMap.getType(key)) {
                    ReadableType.Null -> jsonObject.put(key, JSONObject.NULL)
                    ReadableType.Boolean -> jsonObject.put(key, readableMap.getBoolean(key))
                    // Every number is read with getDouble, so JavaScript integers and fractions
                    // both enter the JSON as Double values.
                    ReadableType.Number -> jsonObject.put(key, readableMap.getDouble(key))
                    ReadableType.String -> jsonObject.put(key, readableMap.getString(key))
                    // The !! relies on the type check just made: a key reported as Map is read
                    // back as a map.
                    ReadableType.Map -> jsonObject.put(key, toJsonObject(readableMap.getMap(key)!!))
                    ReadableType.Array -> jsonObject.put(key, toJsonArray(readableMap.getArray(key)!!))
                }
            }
            return jsonObject
        }
        
        fun toJsonArray(readableArray: ReadableArray): JSONArray {
            val jsonArray = JSONArray()
            val size = readableArray.size()
            // Walks indices 0 until size. An empty array yields an empty JSONArray.
            for (i in 0 until size) {
                when (readableArray.getType(i)) {
                    ReadableType.Null -> jsonArray.put(JSONObject.NULL)
                    ReadableType.Boolean -> jsonArray.put(readableArray.getBoolean(i))
                    ReadableType.Number -> jsonArray.put(readableArray.getDouble(i))
                    ReadableType.String -> jsonArray.put(readableArray.getString(i))
                    ReadableType.Map -> jsonArray.put(toJsonObject(readableArray.getMap(i)!!))
                    ReadableType.Array -> jsonArray.put(toJsonArray(readableArray.getArray(i)!!))
                }
            }
            return jsonArray
        }
    }

    companion object {
        @Volatile
        private var currentConsentActivity: AlmedorConsentActivity? = null
        @Volatile
        private var hostActivity: Activity? = null

        /**
         * Stays null until setCurrentConsentActivity is called. getEflUuid and
         * cacheUuidFromWebView both depend on it.
         */
        fun getCurrentConsentActivity(): AlmedorConsentActivity? = currentConsentActivity
        fun setCurrentConsentActivity(activity: AlmedorConsentActivity?) { 
            currentConsentActivity = activity 
        }
        
        /**
         * Set by showConsentForm just before the consent activity is launched.
         */
        fun getHostActivity(): Activity? = hostActivity
        fun setHostActivity(activity: Activity?) { 
            hostActivity = activity 
        }
    }

    /**
     * A WritableMap is also a ReadableMap, so JsonConverter can serialise it into a JSON string.
     */
    private fun consentResultToJson(consentResult: WritableMap): String {
        val jsonObject = JsonConverter.toJsonObject(consentResult)
        return jsonObject.toString()
    }
}
