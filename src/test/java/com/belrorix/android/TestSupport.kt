/*
 * Holds what all tests share: one server per JVM with its address published as a system property,
 * and a per-test reset of app singletons. It also signs in with a fresh phone and a server-made
 * session, waits while driving the main looper, and collects visible texts. Tests call signIn,
 * which calls reset, before opening screens. They use waitUntil wherever the app's work runs
 * through posted messages or background threads.
 */
package com.belrorix.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.device.DeviceIdentity
import app.util.AppPrefs
import com.belrorix.stub.StubServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** What the tests share: one stand-in server per JVM, waiting on the main looper, a signed-in user. */
object TestSupport {

    /** Started once on a free loopback port; Net reads its address from belrorix.base_url. */
    val server: StubServer by lazy {
        // Port 0 lets the system pick a free port; the property is set inside also, before any
        // caller gets the server.
        StubServer.start(0).also { System.setProperty("belrorix.base_url", it.baseUrl()) }
    }

    /**
     * For newPhone: with nanoTime % 80_000_000 = 12_345_678 and a count of 1 the sum is
     * 22_345_679, giving 13922345679; the sum stays eight digits, so takeLast(8) keeps every
     * number at eleven digits.
     */
    private val phones = AtomicInteger(0)

    /** A phone number no other test has used. */
    fun newPhone(): String = "139" + (10_000_000 + System.nanoTime() % 80_000_000 + phones.incrementAndGet()).toString().takeLast(8)

    /**
     * Clears what the app objects kept from an earlier test (they outlive Robolectric's
     * application) and points the app at the stand-in server.
     */
    fun reset() {
        // Touching server forces the lazy start, so belrorix.base_url is set before Net needs it.
        server
        AppPrefs.clear()
        DeviceIdentity.clearSession(false)
        DeviceIdentity.config = null
        DeviceIdentity.userInfo = null
    }

    /** Stores a session for a new user (onboarded: with stage and interests), as a login would. */
    fun signIn(phone: String = newPhone(), onboarded: Boolean = true): String {
        reset()
        // The server creates the user and session for this phone; the key is then stored under the
        // server's user id for the same phone.
        val key = server.createUserSession(phone, onboarded)
        DeviceIdentity.saveSession(server.userId(phone), key)
        return phone
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        // The deadline is wall time while each round moves the main looper clock by 20 ms, so work
        // on other threads, such as network calls, gets real time to finish.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return true
            Thread.sleep(10)
        }
        // After the deadline one last idle runs everything due, and the condition is checked once
        // more.
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    /** Texts of the visible TextViews (buttons included) under a view. */
    fun visibleTexts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // A view that is not VISIBLE hides its whole subtree, even children marked VISIBLE.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)
}
