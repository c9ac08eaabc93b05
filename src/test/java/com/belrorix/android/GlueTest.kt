/*
 * Robolectric tests for the push handler, the network client, NetworkMonitor and parseNumber. The
 * push test feeds a built Intent through ThroughMessageHandler's parse, report and dispatch steps.
 * The network test sends requests to TestSupport's server and reads back the headers it recorded.
 * The monitor test sets connection capabilities through Robolectric shadows and fires TypeCallback
 * events directly.
 */
package com.belrorix.android

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.device.DeviceIdentity
import app.net.Net
import app.network.NetworkMonitor
import app.network.isConnection
import app.network.isDisconnection
import app.push.handler.ThroughMessageHandler
import app.text.parseNumber
import callback.PushCallback
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** J38-J40: the parts the screens rest on (push handler, the client's interceptors, NetworkMonitor). */
@RunWith(RobolectricTestRunner::class)
class GlueTest {

    @Test
    fun pushMessageIsParsedAndForwardedWithoutTaskId() {
        val ctx = RuntimeEnvironment.getApplication()
        val handler = ThroughMessageHandler()
        // The extras use the handler's own key names. The package name is not an extra, so its
        // assertion shows that parseMessage fills it from the context.
        val intent = Intent().putExtra("extra_app_push_task_Id", "t1").putExtra("extra_app_push_seq_Id", "s1")
            .putExtra("message", "hello").putExtra("extra_app_push_task_timestamp", "1700000000")
        val message = handler.parseMessage(ctx, intent)
        assertEquals("t1", message.taskId)
        assertEquals(ctx.packageName, message.packageName)
        handler.reportMessage(ctx, message)

        var got: Pair<String, String>? = null
        val callback = PushCallback { _, pkg, payload -> got = pkg to payload }
        handler.dispatchMessage(ctx, message, callback)
        val json = JSONObject(got!!.second)
        assertEquals(ctx.packageName, got!!.first)
        assertEquals("hello", json.getString("message"))
        assertEquals("s1", json.getString("seqId"))
        assertEquals("1700000000", json.getString("timestamp"))
        // The taskId read from the intent is not copied into the dispatched JSON.
        assertFalse(json.has("taskId"))

        got = null
        // A null message must never reach the callback.
        handler.dispatchMessage(ctx, null, callback)
        assertNull(got)
    }

    @Test
    fun interceptorHeadersReachServerAndUnknownHostGivesErrorEnvelope() {
        TestSupport.signIn()
        DeviceIdentity.localeTag = "zh-CN"
        // Clearing first means the last recorded request for the path is the one made below.
        TestSupport.server.clearRequests()
        val ok = runBlocking { Net.api.getSystemConfig() }
        assertEquals(200, ok.code)
        val req = TestSupport.server.requests("api/system/config").last()
        assertEquals("Bearer " + DeviceIdentity.sessionId, req.header("Authorization"))
        assertEquals("zh-CN", req.header("Accept-Language"))
        assertEquals("ANDROID", req.header("CLIENT-PLATFORM-TYPE"))
        assertEquals("ANDROID-CN", req.header("Channel"))
        assertEquals(DeviceIdentity.deviceId, req.header("X-Device-Id"))
        assertEquals(DeviceIdentity.deviceIdSignature, req.header("X-Device-Is"))

        val saved = System.getProperty("belrorix.base_url")
        // The .invalid top-level domain is reserved and never resolves, so the request fails at
        // host lookup. The assertions show that the failure comes back as a response object, not
        // as an exception. They also show that the base URL is read per request.
        System.setProperty("belrorix.base_url", "http://no-such-host.invalid/")
        try {
            val failed = runBlocking { Net.api.getSystemConfig() }
            assertEquals(-1024, failed.code)
            assertFalse(failed.success)
        } finally {
            // Restoring the property in finally keeps later tests on the first base URL, even when
            // an assertion fails.
            System.setProperty("belrorix.base_url", saved)
        }
    }

    @Test
    fun networkMonitorClassifiesTransportsAndChanges() {
        val ctx = RuntimeEnvironment.getApplication()
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        // Builds capabilities with one transport added. Each call replaces what the active network
        // reports.
        fun caps(transport: Int) = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }

        shadowOf(cm).setNetworkCapabilities(network, caps(NetworkCapabilities.TRANSPORT_CELLULAR))
        assertEquals(NetworkMonitor.TYPE_MOBILE, NetworkMonitor.getNetworkType(ctx))
        assertTrue(NetworkMonitor.isConnected(ctx))
        assertFalse(NetworkMonitor.isWifi(ctx))

        shadowOf(cm).setNetworkCapabilities(network, caps(NetworkCapabilities.TRANSPORT_ETHERNET))
        // Ethernet has its own type string and, as this test expects, does not count as connected.
        assertEquals("ETHERNET", NetworkMonitor.getNetworkType(ctx))
        assertFalse(NetworkMonitor.isConnected(ctx))

        shadowOf(cm).setNetworkCapabilities(network, caps(NetworkCapabilities.TRANSPORT_WIFI))
        assertTrue(NetworkMonitor.isWifi(ctx))

        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("NO_NETWORK", NetworkMonitor.getNetworkType(ctx))
        assertFalse(NetworkMonitor.isConnected(ctx))

        // A cellular network appearing after none is a connection; back to none a disconnection.
        NetworkMonitor.currentType = NetworkMonitor.TYPE_NONE
        // The callback is invoked directly rather than through the ConnectivityManager.
        // currentType was forced to none first, so the change starts from a known point.
        NetworkMonitor.TypeCallback(ctx).onCapabilitiesChanged(network, caps(NetworkCapabilities.TRANSPORT_CELLULAR))
        // waitUntil polls for up to 2000 ms because the change may be recorded after
        // onCapabilitiesChanged returns.
        assertTrue(TestSupport.waitUntil(2_000) { NetworkMonitor.lastChange == NetworkMonitor.TYPE_NONE to NetworkMonitor.TYPE_MOBILE })
        assertTrue(isConnection(NetworkMonitor.lastChange))
        assertTrue(isDisconnection(NetworkMonitor.TYPE_WIFI to NetworkMonitor.TYPE_NONE))
        assertFalse(isConnection(NetworkMonitor.TYPE_NONE to NetworkMonitor.TYPE_NONE))
        // Losing the network afterwards is a disconnection.
        NetworkMonitor.TypeCallback(ctx).onLost(network)
        assertTrue(TestSupport.waitUntil(2_000) { NetworkMonitor.lastChange == NetworkMonitor.TYPE_MOBILE to NetworkMonitor.TYPE_NONE })
        assertEquals(NetworkMonitor.TYPE_NONE, NetworkMonitor.currentType)
    }

    /**
     * A delta of 0.0 demands exact equality, which holds here because 1234.5 and 0.0 are exactly
     * representable as doubles.
     */
    @Test
    fun parseNumberReadsGroupedNumbersAndFallsBackToZero() {
        assertEquals(1234.5, "1,234.5".parseNumber(), 0.0)
        assertEquals(0.0, "".parseNumber(), 0.0)
        assertEquals(0.0, "abc".parseNumber(), 0.0)
    }
}
