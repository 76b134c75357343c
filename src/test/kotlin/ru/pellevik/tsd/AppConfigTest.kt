/*
 * Checks AppConfig loading and saving through the app's shared preferences under Robolectric. It
 * also covers normalising scan-mode spellings, printer-profile lookup by id or short name, and how
 * auto mode resolves against the device detected at call time.
 */
package ru.pellevik.tsd

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun loadFallsBackToDefaultsAndNormalisesScanMode() {
        // Stores blank or padded raw values. Load must fall back to defaults for the server and
        // printers, map the padded upper-case phone spelling to camera, and leave a blank scan
        // action empty rather than defaulted.
        prefs().edit()
            .putString(AppConfig.KEY_SERVER, "  ")
            .putString(AppConfig.KEY_SCAN_MODE, " PHONE ")
            .putString(AppConfig.KEY_SCAN_ACTION, " ")
            .putString(AppConfig.KEY_LABEL_HOST, "")
            .putString(AppConfig.KEY_LASER_MODE, " ")
            .commit()
        val cfg = AppConfig.load(app)
        assertEquals(AppConfig.DEFAULT_SERVER, cfg.serverUrl)
        assertEquals(AppConfig.SCAN_MODE_CAMERA, cfg.scanMode)
        assertEquals("", cfg.scanIntentAction)
        assertEquals(AppConfig.DEFAULT_SCAN_EXTRA, cfg.scanIntentExtra)
        assertEquals(PrinterProfile.labelDefault(), cfg.labelPrinter)
        assertEquals(PrinterProfile.laserDefault(), cfg.laserPrinter)

        // Spellings map to three modes; unknown text and null both give auto.
        for ((raw, mode) in listOf("hw" to "broadcast", "ATOL" to "broadcast", "cam" to "camera", "?" to "auto", null to "auto")) {
            assertEquals(mode, AppConfig.normalizeScanMode(raw))
        }
    }

    @Test
    fun saveStoresDefaultsForBlankServerAndScanIntent() {
        // Unlike load, save replaces a blank scan action with the default, so a round trip gives
        // DEFAULT_SCAN_ACTION.
        AppConfig.save(app, AppConfig(serverUrl = " ", scanMode = "hardware", scanIntentAction = "", scanIntentExtra = " "))
        val back = AppConfig.load(app)
        assertEquals(AppConfig.DEFAULT_SERVER, back.serverUrl)
        assertEquals(AppConfig.SCAN_MODE_BROADCAST, back.scanMode)
        assertEquals(AppConfig.DEFAULT_SCAN_ACTION, back.scanIntentAction)
        assertEquals(AppConfig.DEFAULT_SCAN_EXTRA, back.scanIntentExtra)
    }

    @Test
    fun profileByIdTakesIdsAndShortNames() {
        val cfg = AppConfig(serverUrl = AppConfig.DEFAULT_SERVER)
        assertSame(cfg.labelPrinter, AppConfig.profileById(cfg, "warehouse_label"))
        // Short names match after trimming; an unknown id gives null.
        assertSame(cfg.labelPrinter, AppConfig.profileById(cfg, " label "))
        assertSame(cfg.laserPrinter, AppConfig.profileById(cfg, "laser"))
        assertNull(AppConfig.profileById(cfg, "instruction"))
    }

    @Test
    fun autoScanModeFollowsTheDevice() {
        val auto = AppConfig(serverUrl = AppConfig.DEFAULT_SERVER)
        assertEquals(AppConfig.SCAN_MODE_CAMERA, auto.resolvedScanMode())
        assertEquals(AppConfig.SCAN_MODE_BROADCAST, auto.copy(scanMode = "hw").resolvedScanMode())
        // Changing the build fields after auto was created still flips its resolution, so the mode
        // is resolved on each call. An explicit camera mode wins over the detected device.
        ShadowBuild.setManufacturer("ATOL")
        ShadowBuild.setModel("Smart.Prime")
        assertEquals(AppConfig.SCAN_MODE_BROADCAST, auto.resolvedScanMode())
        assertEquals(AppConfig.DEVICE_MODEL, DeviceDetect.deviceLabel())
        assertEquals(AppConfig.SCAN_MODE_CAMERA, auto.copy(scanMode = "camera").resolvedScanMode())
    }
}
