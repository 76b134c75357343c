/*
 * Tests what the page sees from the native side: the JavaScript bridge's JSON answers about
 * device, scanning and printers, menu and bridge commands, back handling, the flags injected when
 * a page finishes, and which links stay inside the WebView.
 */
package ru.pellevik.tsd

import android.net.Uri
import android.webkit.WebResourceRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PageTest {
    @Test
    fun pageBridgeAnswersFromStoredSettings() {
        // The stored broadcast mode, label host and disabled laser printer must show up in the
        // bridge's answers.
        prefs().edit()
            .putString(AppConfig.KEY_SCAN_MODE, "hw")
            .putString(AppConfig.KEY_LABEL_HOST, "127.0.0.1")
            .putBoolean(AppConfig.KEY_LASER_ENABLED, false)
            .commit()
        val a = unlockedMain()
        val bridge = a.jsBridge()
        // Sent before the diagnostics are read, so the receiver registered in broadcast mode has
        // logged one event whose source is "broadcast:" plus the action.
        RuntimeEnvironment.getApplication().sendBroadcast(
            android.content.Intent("com.scanner.broadcast").putExtra("barcode", "X-1"),
        )
        idle()

        // Under Robolectric's default build the device is a phone, yet the stored mode wins, so
        // camera scanning is reported off.
        val info = JSONObject(bridge.getDeviceInfo())
        assertEquals("phone", info.getString("profile"))
        assertEquals(false, info.getBoolean("hardware_tsd"))
        assertEquals("broadcast", info.getString("scan_mode_resolved"))
        assertEquals(false, info.getBoolean("camera_scan"))
        assertFalse(bridge.canCameraScan())

        val diag = JSONObject(bridge.getScanDiagnostics())
        assertEquals(true, diag.getBoolean("receiver_registered"))
        val event = diag.getJSONArray("events").getJSONObject(0)
        assertEquals("X-1", event.getString("code"))
        assertEquals("broadcast:com.scanner.broadcast", event.getString("source"))

        val printers = JSONObject(bridge.getPrinterProfiles())
        assertEquals("127.0.0.1", printers.getJSONObject("label").getString("host"))
        assertEquals(false, printers.getJSONObject("laser").getBoolean("enabled"))
    }

    @Test
    fun menuAndPageControlTheApp() {
        val a = unlockedMain()
        // Leaving the server page first shows that reload returns to the configured server, not
        // the current URL.
        a.web.loadUrl("about:blank")
        shadowOf(a).clickMenuItem(R.id.action_reload)
        assertEquals(AppConfig.DEFAULT_SERVER, shadowOf(a.web).lastLoadedUrl)

        // Each check follows idle(), which lets work queued on the main looper run first.
        a.jsBridge().minimize()
        idle()
        assertTrue(shadowOf(a).isTaskMovedToBack)

        shadowOf(a).clickMenuItem(R.id.action_exit)
        assertTrue(a.isFinishing)

        val b = unlockedMain()
        b.jsBridge().requestExit()
        idle()
        assertTrue(b.isFinishing)
    }

    @Test
    fun backGoesBackInHistoryElseHandsItToPage() {
        val a = unlockedMain()
        shadowOf(a.web).setCanGoBack(true)
        @Suppress("DEPRECATION")
        a.onBackPressed()
        assertEquals(1, shadowOf(a.web).goBackInvocations)

        // With no history, back does not call goBack again and hands the press to the page's back
        // hook instead.
        shadowOf(a.web).setCanGoBack(false)
        @Suppress("DEPRECATION")
        a.onBackPressed()
        assertEquals(1, shadowOf(a.web).goBackInvocations)
        assertTrue(a.lastJs()!!.contains("window.__pellevikBack()"))
    }

    @Test
    fun finishedPageGetsNativeFlagsAndForeignLinksStayOut() {
        val a = unlockedMain()
        val client = shadowOf(a.web).webViewClient
        // On a phone with default settings, the injected flags name the phone profile, camera mode
        // and camera scanning on.
        client.onPageFinished(a.web, AppConfig.DEFAULT_SERVER)
        val js = a.lastJs()!!
        assertTrue(js.contains("window.__PELLEVIK_DEVICE__ = \"phone\";"))
        assertTrue(js.contains("window.__PELLEVIK_SCAN_MODE__ = \"camera\";"))
        assertTrue(js.contains("window.__PELLEVIK_CAMERA_SCAN__ = true;"))

        fun link(url: String) = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true keeps a link on another host out of the WebView, while a path on the server's host
        // loads inside it.
        assertTrue(client.shouldOverrideUrlLoading(a.web, link("https://elsewhere.example/tsd")))
        assertFalse(client.shouldOverrideUrlLoading(a.web, link("https://tsd-server.example/tsd/next")))
    }
}
