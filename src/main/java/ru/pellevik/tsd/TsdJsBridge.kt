/*
 * Exposes native device, scan and print functions to page JavaScript through @JavascriptInterface
 * methods. Each call reads the current config through cfgProvider, so values saved in settings
 * apply without rebuilding the bridge. Queries return primitives or JSON strings. Actions that
 * touch the UI are posted to the host activity with runOnUiThread, because JavaScript interface
 * calls arrive off the main thread.
 */
package ru.pellevik.tsd

import android.content.Context
import android.os.Build
import android.webkit.JavascriptInterface
import android.widget.Toast
import org.json.JSONObject

class TsdJsBridge(
    private val context: Context,
    private val scanBridge: ScanBridge,
    private val cfgProvider: () -> AppConfig,
    private val host: MainActivity,
) {
    @JavascriptInterface
    fun setScanCapture(on: Boolean) {
        // This only sets the flag on ScanBridge and does no other work.
        scanBridge.hidCapture = on
    }

    @JavascriptInterface
    fun getScanDiagnostics(): String = scanBridge.diagnosticsJson(cfgProvider())

    @JavascriptInterface
    fun getDeviceInfo(): String {
        val cfg = cfgProvider()
        return JSONObject()
            .put("native", true)
            .put("app", "pellevik-tsd")
            .put("version_name", BuildConfig.VERSION_NAME)
            .put("version_code", BuildConfig.VERSION_CODE)
            .put("device", DeviceDetect.deviceLabel())
            .put("profile", DeviceDetect.profileId())
            .put("hardware_tsd", DeviceDetect.isHardwareTsd())
            .put("manufacturer", Build.MANUFACTURER)
            .put("model", Build.MODEL)
            .put("android", Build.VERSION.RELEASE)
            .put("sdk", Build.VERSION.SDK_INT)
            .put("scan_mode", cfg.scanMode)
            .put("scan_mode_resolved", cfg.resolvedScanMode())
            .put("camera_scan", cfg.useCameraScan())
            .put("scan_intent_action", cfg.scanIntentAction)
            .put("scan_intent_extra", cfg.scanIntentExtra)
            .toString()
    }

    @JavascriptInterface
    fun openCameraScan() {
        // The camera screen must be opened on the UI thread, so the call is posted rather than
        // made directly.
        host.runOnUiThread { host.openCameraScan() }
    }

    @JavascriptInterface
    fun canCameraScan(): Boolean = cfgProvider().useCameraScan()

    @JavascriptInterface
    fun printSheet(absoluteUrl: String, profileId: String, title: String) {
        // The config is read once here. The posted block below uses this snapshot and this chosen
        // profile.
        val cfg = cfgProvider()
        // Unknown profile ids fall back by name: instruction/laser sheets go to the laser printer
        val p = AppConfig.profileById(cfg, profileId)
            ?: if (profileId.contains("instruction", ignoreCase = true) ||
                profileId.contains("laser", ignoreCase = true)
            ) {
                // For example, an unmatched id "A4-Laser" contains "laser" and goes here, while
                // "shelf" goes to the label printer.
                cfg.laserPrinter
            } else {
                cfg.labelPrinter
            }
        host.runOnUiThread {
            // A disabled profile or a blank host only shows a toast, and nothing is sent.
            if (!p.enabled || p.host.isBlank()) {
                Toast.makeText(
                    context,
                    "Принтер «${p.label}»: укажите IP моста в настройках APK",
                    Toast.LENGTH_LONG,
                ).show()
                return@runOnUiThread
            }
            // Only relay mode prints. Any other mode only shows a toast naming the relay host and
            // port.
            if (p.mode == PrinterProfile.MODE_RELAY) {
                PrintRelayHelper.printViaRelay(host, absoluteUrl, p, title)
            } else {
                Toast.makeText(
                    context,
                    "Режим ${p.mode}: используйте relay → ${p.host}:${p.portRaw}",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    @JavascriptInterface
    fun getPrinterProfiles(): String {
        val cfg = cfgProvider()
        return JSONObject()
            .put("label", profileRow(cfg.labelPrinter))
            .put("laser", profileRow(cfg.laserPrinter))
            .toString()
    }

    /**
     * The port is left out of this row, so the page never sees portRaw.
     */
    private fun profileRow(p: PrinterProfile): JSONObject = JSONObject()
        .put("id", p.id)
        .put("label", p.label)
        .put("host", p.host)
        .put("mode", p.mode)
        .put("enabled", p.enabled)

    @JavascriptInterface
    fun requestExit() {
        // Exit and minimize change the activity, so both are posted to the UI thread like the
        // other UI actions.
        host.runOnUiThread { host.exitAppNow() }
    }

    @JavascriptInterface
    fun minimize() {
        host.runOnUiThread { host.minimizeToHome() }
    }
}
