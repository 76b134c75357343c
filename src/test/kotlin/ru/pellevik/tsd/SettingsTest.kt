/*
 * Tests that the settings screen opens filled from stored preferences. It then checks that Save
 * turns a blank server into the default, writes the scan mode from the spinner, and copies the one
 * bridge host and port into both printer profiles in relay mode.
 */
package ru.pellevik.tsd

import android.app.Activity
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun opensWithStoredValuesAndSaveStoresTyped() {
        // The label printer host and port stored here must show in the single bridge fields.
        prefs().edit()
            .putString(AppConfig.KEY_SERVER, "http://wms.local/tsd")
            .putString(AppConfig.KEY_SCAN_MODE, "camera")
            .putString(AppConfig.KEY_SCAN_ACTION, "my.SCAN")
            .putString(AppConfig.KEY_SCAN_EXTRA, "code")
            .putString(AppConfig.KEY_LABEL_HOST, "127.0.0.1")
            .putInt(AppConfig.KEY_LABEL_PORT, 9100)
            .commit()
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        fun text(id: Int) = s.requireViewById<TextView>(id).text.toString()
        assertEquals("http://wms.local/tsd", text(R.id.inputServerUrl))
        // Spinner position 2 is camera and position 1 is broadcast, as the later selection and
        // check show.
        assertEquals(2, s.requireViewById<Spinner>(R.id.spinnerScanMode).selectedItemPosition)
        assertEquals("my.SCAN", text(R.id.inputScanAction))
        assertEquals("code", text(R.id.inputScanExtra))
        assertEquals("127.0.0.1", text(R.id.inputBridgeHost))
        assertEquals("9100", text(R.id.inputBridgePort))

        // A blank server field is saved as DEFAULT_SERVER.
        s.requireViewById<TextView>(R.id.inputServerUrl).text = " "
        s.requireViewById<TextView>(R.id.inputBridgeHost).text = "127.0.0.2"
        s.requireViewById<TextView>(R.id.inputBridgePort).text = "9200"
        s.requireViewById<Spinner>(R.id.spinnerScanMode).setSelection(1)
        // Save stores the values, sets RESULT_OK and finishes.
        s.requireViewById<TextView>(R.id.btnSave).performClick()

        assertTrue(s.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        val cfg = AppConfig.load(RuntimeEnvironment.getApplication())
        assertEquals(AppConfig.DEFAULT_SERVER, cfg.serverUrl)
        assertEquals(AppConfig.SCAN_MODE_BROADCAST, cfg.scanMode)
        // Both profiles get the typed host and port and relay mode.
        for (p in listOf(cfg.labelPrinter, cfg.laserPrinter)) {
            assertEquals("127.0.0.2", p.host)
            assertEquals(9200, p.portRaw)
            assertEquals(PrinterProfile.MODE_RELAY, p.mode)
        }
    }
}
