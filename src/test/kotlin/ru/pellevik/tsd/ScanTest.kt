/*
 * Tests scans reaching the page as window.__pellevikOnScan calls. It covers broadcasts from
 * built-in and configured actions, blocking while a PIN gate shows, and keyboard wedge input that
 * is collected only while the page has asked for capture.
 */
package ru.pellevik.tsd

import android.content.Intent
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private fun broadcast(intent: Intent) = RuntimeEnvironment.getApplication().sendBroadcast(intent)

    /**
     * Builds the exact expected call, JSON-quoting the code so that quotes and non-ASCII text
     * compare exactly.
     */
    private fun onScan(code: String, source: String) =
        """window.__pellevikOnScan(${org.json.JSONObject.quote(code)}, "$source");"""

    @Test
    fun scannerBroadcastReachesPage() {
        prefs().edit().putString(AppConfig.KEY_SCAN_ACTION, "shop.SCAN").putString(AppConfig.KEY_SCAN_EXTRA, "code").commit()
        val a = unlockedMain()
        // Padding in the extra is trimmed before delivery.
        broadcast(Intent("nlscan.action.SCANNER_RESULT").putExtra("barcode", " 4600000000017 "))
        assertEquals(true, a.lastJs()?.contains(onScan("4600000000017", "broadcast:nlscan.action.SCANNER_RESULT")))

        // A byte-array extra encoded as windows-1251 must come back as the same text.
        val cp1251 = "Ячейка A-7".toByteArray(charset("windows-1251"))
        broadcast(Intent("com.scanner.broadcast").putExtra("data", cp1251))
        assertEquals(true, a.lastJs()?.contains(onScan("Ячейка A-7", "broadcast:com.scanner.broadcast")))

        // The configured action and extra work alongside the built-in ones.
        broadcast(Intent("shop.SCAN").putExtra("code", "BOX-1"))
        assertEquals(true, a.lastJs()?.contains(onScan("BOX-1", "broadcast:shop.SCAN")))
    }

    @Test
    fun nothingIsDeliveredWhileAPinGateShows() {
        // Neither the start gate nor the admin gate lets a broadcast through.
        val locked = launchMain()
        broadcast(Intent("com.scanner.broadcast").putExtra("barcode", "A1"))
        assertNull(locked.lastJs())

        val a = unlockedMain()
        shadowOf(a).clickMenuItem(R.id.action_settings)
        broadcast(Intent("com.scanner.broadcast").putExtra("barcode", "A2"))
        assertNull(a.lastJs())
    }

    @Test
    fun keyboardWedgeScanOnlyWithCapture() {
        val a = unlockedMain()
        fun type(vararg keys: Int) = keys.forEach { a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it)) }
        type(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_ENTER)
        assertNull(a.lastJs())

        a.jsBridge().setScanCapture(true)
        // DEL removes the last character: 4, 6, 9, DEL, 0, A gives 460a, which is sent on ENTER
        // with source hid.
        type(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_0)
        type(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_ENTER)
        assertEquals(true, a.lastJs()?.contains(onScan("460a", "hid")))

        a.jsBridge().setScanCapture(false)
        // With capture off, the key is not consumed.
        assertFalse(a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5)))
    }
}
