/*
 * Records how a React Native Promise settled: resolve stores the value, every reject overload
 * funnels into fail, and both release a one-count latch. Callers use await, which alternates
 * idling the main looper with short latch waits, because a module call may settle only after work
 * it posted to the main thread runs.
 */
package com.elmerio.androidapp

import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The Promise that JavaScript would hold: it records how a call settled. */
class RecordingPromise : Promise {
    private val settled = CountDownLatch(1)
    @Volatile var value: Any? = null
    @Volatile var code: String? = null
    @Volatile var message: String? = null

    /**
     * True once resolve or fail has run.
     */
    val isSettled get() = settled.count == 0L

    /** Runs the main looper until the promise settles, for at most ten seconds. */
    fun await(): RecordingPromise {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!isSettled && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Waiting at most 20 ms between idles lets a settle from another thread end the loop
            // promptly while main-looper work still gets run.
            settled.await(20, TimeUnit.MILLISECONDS)
        }
        check(isSettled) { "the promise did not settle" }
        return this
    }

    override fun toString() = if (code == null) "resolved $value" else "rejected $code: $message"

    override fun resolve(value: Any?) {
        this.value = value
        settled.countDown()
    }

    private fun fail(code: String?, message: String?) {
        // A missing code becomes EUNSPECIFIED, so toString and code checks can still tell a
        // rejection from a resolve.
        this.code = code ?: "EUNSPECIFIED"
        this.message = message
        settled.countDown()
    }

    override fun reject(code: String, message: String?) = fail(code, message)
    override fun reject(code: String, throwable: Throwable?) = fail(code, throwable?.message)
    override fun reject(code: String, message: String?, throwable: Throwable?) = fail(code, message)
    override fun reject(throwable: Throwable) = fail(null, throwable.message)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = fail(null, throwable.message)
    override fun reject(code: String, userInfo: WritableMap) = fail(code, null)
    override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap?) = fail(code, throwable?.message)
    override fun reject(code: String, message: String?, userInfo: WritableMap) = fail(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = fail(code, message)
    @Deprecated("React Native's own deprecation")
    override fun reject(message: String) = fail(null, message)
}
