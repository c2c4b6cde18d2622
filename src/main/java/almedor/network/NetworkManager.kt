/*
 * Labels the active network's transport and posts error reports as JSON to errorLogUrl.
 * reportError adds device details, including getNetworkType's label, to the caller's name, message
 * and stack, sends them on a new thread and passes the outcome to a callback. postError turns that
 * outcome into a React Native Promise resolved with true or false instead of a rejection.
 * errorLogUrl is shared by all instances and read once per report, so a change affects only
 * reports started after it.
 */
package almedor.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import com.facebook.react.bridge.Promise
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Tells the device's network type and sends error reports to the error-log server.
 */
class NetworkManager(private val context: Context) {
    private val TAG = "AlmedorNetwork"

    companion object {
        /** The error-log server; the consent screen's own reports go here too. */
        @Volatile
        var errorLogUrl = "https://consent.vendor.example/error-log/mobile"
    }

    /**
     * No connectivity service gives UNKNOWN, no active network gives NONE, and a network whose
     * capabilities can't be read gives UNKNOWN again.
     */
    fun getNetworkType(): String {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "UNKNOWN"
        val network = connectivityManager.activeNetwork ?: return "NONE"
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return "UNKNOWN"
        // Wi-Fi is checked first, so a network reporting both Wi-Fi and cellular transports is
        // labelled WIFI.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "UNKNOWN"
        }
    }

    /**
     * Posts the report off the main thread, then always calls back: true when the server
     * answered 200, false on any other answer or failure.
     */
    fun reportError(errorType: String, errorMessage: String, errorStack: String, callback: (Boolean) -> Unit) {
        // The whole body sits inside the try, so any Exception, from building the payload through
        // the HTTP exchange, becomes false and the callback still runs once.
        thread {
            val sent = try {
                val displayMetrics = context.resources.displayMetrics
                val mobileData = JSONObject().apply {
                    put("packageName", context.packageName ?: "empty_package_name")
                    put("uuid", UUID.randomUUID().toString())
                    put("networkType", getNetworkType())
                    put("os", Build.VERSION.SDK_INT.toString())
                    put("platform", "android")
                    put("screen", JSONObject().apply {
                        put("width", displayMetrics.widthPixels)
                        put("height", displayMetrics.heightPixels)
                    })
                }
                val jsonPayload = JSONObject().apply {
                    put("name", errorType)
                    put("message", errorMessage)
                    put("stack", errorStack)
                    put("mobileData", mobileData)
                }
                val connection = URL(errorLogUrl).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.doOutput = true
                    OutputStreamWriter(connection.outputStream).use { it.write(jsonPayload.toString()) }
                    // Only exactly 200 counts as sent; any other 2xx code, such as 201, gives
                    // false.
                    connection.responseCode == HttpURLConnection.HTTP_OK
                } finally {
                    // Runs whether the exchange returned or threw; a thrown exception still
                    // reaches the outer catch afterwards.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                Log.d(TAG, "Exception while reporting error: ${e.message}")
                false
            }
            Log.d(TAG, "Error report $errorType sent: $sent")
            callback(sent)
        }
    }

    fun postError(errorType: String, errorMessage: String, errorStack: String, promise: Promise) {
        reportError(errorType, errorMessage, errorStack) { sent -> promise.resolve(sent) }
    }
}
