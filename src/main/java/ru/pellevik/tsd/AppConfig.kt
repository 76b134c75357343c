/*
 * Holds the app's settings (server URL, scanner source and two printer profiles) and moves them to
 * and from one private SharedPreferences file. load fills missing or blank values from defaults
 * and normalizes the scan mode. save writes trimmed values back, storing defaults in place of a
 * blank server URL or blank scan intent fields. resolvedScanMode picks broadcast or camera
 * scanning and asks device detection only when no explicit mode is set. profileById maps a profile
 * id or alias to one of the two stored printers.
 */
package ru.pellevik.tsd

import android.content.Context
import androidx.core.content.edit

data class AppConfig(
    val serverUrl: String,
    val scanMode: String = SCAN_MODE_AUTO, // auto | broadcast | camera
    val scanIntentAction: String = "",
    val scanIntentExtra: String = "",
    val labelPrinter: PrinterProfile = PrinterProfile.labelDefault(),
    val laserPrinter: PrinterProfile = PrinterProfile.laserDefault(),
) {
    /** На эмуляторе/телефоне с auto — камера; на реальном АТОЛ — широковещание. */
    fun resolvedScanMode(): String = when {
        // An explicit mode always wins. Normalizing here lets aliases work even when the object
        // was built without load; for example, a scanMode of " HW" resolves to broadcast.
        normalizeScanMode(scanMode) == SCAN_MODE_BROADCAST -> SCAN_MODE_BROADCAST
        normalizeScanMode(scanMode) == SCAN_MODE_CAMERA -> SCAN_MODE_CAMERA
        // This line is reached only for auto or unrecognized values, so the hardware check
        // decides, and the result is never auto.
        DeviceDetect.isHardwareTsd() -> SCAN_MODE_BROADCAST
        else -> SCAN_MODE_CAMERA
    }

    /**
     * Both helpers call resolvedScanMode, so on auto each call runs the device check again.
     * Exactly one of the two is true.
     */
    fun useCameraScan(): Boolean = resolvedScanMode() == SCAN_MODE_CAMERA

    fun useBroadcastScan(): Boolean = resolvedScanMode() == SCAN_MODE_BROADCAST

    companion object {
        const val PREFS = "pellevik_tsd"
        const val KEY_SERVER = "server_url"
        const val KEY_SCAN_MODE = "scan_mode"
        const val KEY_SCAN_ACTION = "scan_intent_action"
        const val KEY_SCAN_EXTRA = "scan_intent_extra"
        const val KEY_LABEL_HOST = "printer_label_host"
        const val KEY_LABEL_MODE = "printer_label_mode"
        const val KEY_LABEL_PORT = "printer_label_port"
        const val KEY_LABEL_ENABLED = "printer_label_enabled"
        const val KEY_LASER_HOST = "printer_laser_host"
        const val KEY_LASER_MODE = "printer_laser_mode"
        const val KEY_LASER_PORT = "printer_laser_port"
        const val KEY_LASER_ENABLED = "printer_laser_enabled"

        const val SCAN_MODE_AUTO = "auto"
        const val SCAN_MODE_BROADCAST = "broadcast"
        const val SCAN_MODE_CAMERA = "camera"

        /**
         * The input is trimmed and lowercased first, and null or any unknown word becomes auto.
         * Every value passed through here is therefore one of the three mode constants.
         */
        fun normalizeScanMode(raw: String?): String =
            when (raw?.trim()?.lowercase()) {
                "camera", "cam", "phone" -> SCAN_MODE_CAMERA
                "broadcast", "hw", "hardware", "atol" -> SCAN_MODE_BROADCAST
                else -> SCAN_MODE_AUTO
            }
        const val DEFAULT_SERVER = "https://tsd-server.example/tsd"
        const val DEFAULT_SCAN_ACTION = "com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST"
        const val DEFAULT_SCAN_EXTRA = "EXTRA_BARCODE_DECODING_DATA"

        const val APP_PIN = "888"

        const val ADMIN_PIN = "4508"

        const val DEVICE_MODEL = "АТОЛ Smart.Prime"

        /**
         * The server URL, printer hosts and printer modes fall back to defaults when absent or
         * blank after trimming. The scan action and extra fall back only when their keys are
         * absent, so a stored blank value loads as an empty string. Ports and enabled flags take
         * the profile defaults only when their keys are missing.
         */
        fun load(context: Context): AppConfig {
            val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val labelDef = PrinterProfile.labelDefault()
            val laserDef = PrinterProfile.laserDefault()
            return AppConfig(
                serverUrl = p.getString(KEY_SERVER, DEFAULT_SERVER)?.trim()?.ifBlank { DEFAULT_SERVER } ?: DEFAULT_SERVER,
                scanMode = normalizeScanMode(p.getString(KEY_SCAN_MODE, SCAN_MODE_AUTO)),
                scanIntentAction = p.getString(KEY_SCAN_ACTION, DEFAULT_SCAN_ACTION)?.trim().orEmpty(),
                scanIntentExtra = p.getString(KEY_SCAN_EXTRA, DEFAULT_SCAN_EXTRA)?.trim().orEmpty(),
                labelPrinter =
                    labelDef.copy(
                        host = p.getString(KEY_LABEL_HOST, labelDef.host)?.trim()?.ifBlank { labelDef.host } ?: labelDef.host,
                        mode = p.getString(KEY_LABEL_MODE, labelDef.mode)?.trim()?.ifBlank { labelDef.mode } ?: labelDef.mode,
                        portRaw = p.getInt(KEY_LABEL_PORT, labelDef.portRaw),
                        enabled = p.getBoolean(KEY_LABEL_ENABLED, labelDef.enabled),
                    ),
                laserPrinter =
                    laserDef.copy(
                        host = p.getString(KEY_LASER_HOST, laserDef.host)?.trim()?.ifBlank { laserDef.host } ?: laserDef.host,
                        mode = p.getString(KEY_LASER_MODE, laserDef.mode)?.trim()?.ifBlank { laserDef.mode } ?: laserDef.mode,
                        portRaw = p.getInt(KEY_LASER_PORT, laserDef.portRaw),
                        enabled = p.getBoolean(KEY_LASER_ENABLED, laserDef.enabled),
                    ),
            )
        }

        fun save(
            context: Context,
            cfg: AppConfig,
        ) {
            // The edit block from core-ktx applies the changes asynchronously by default rather
            // than committing synchronously.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
                // The server URL and the scan action and extra are never stored blank; a blank
                // entry is replaced by its default.
                putString(KEY_SERVER, cfg.serverUrl.trim().ifBlank { DEFAULT_SERVER })
                putString(KEY_SCAN_MODE, normalizeScanMode(cfg.scanMode))
                putString(KEY_SCAN_ACTION, cfg.scanIntentAction.trim().ifBlank { DEFAULT_SCAN_ACTION })
                putString(KEY_SCAN_EXTRA, cfg.scanIntentExtra.trim().ifBlank { DEFAULT_SCAN_EXTRA })
                // Printer hosts and modes are stored as trimmed, even when blank; a blank value
                // turns back into the profile default on the next load.
                putString(KEY_LABEL_HOST, cfg.labelPrinter.host.trim())
                putString(KEY_LABEL_MODE, cfg.labelPrinter.mode.trim())
                putInt(KEY_LABEL_PORT, cfg.labelPrinter.portRaw)
                putBoolean(KEY_LABEL_ENABLED, cfg.labelPrinter.enabled)
                putString(KEY_LASER_HOST, cfg.laserPrinter.host.trim())
                putString(KEY_LASER_MODE, cfg.laserPrinter.mode.trim())
                putInt(KEY_LASER_PORT, cfg.laserPrinter.portRaw)
                putBoolean(KEY_LASER_ENABLED, cfg.laserPrinter.enabled)
            }
        }

        /**
         * The id is trimmed but compared case-sensitively. It matches the id from the default
         * factory or the literal aliases "label" and "laser"; any other value gives null.
         */
        fun profileById(
            cfg: AppConfig,
            profileId: String,
        ): PrinterProfile? =
            when (profileId.trim()) {
                PrinterProfile.labelDefault().id, "label" -> cfg.labelPrinter
                PrinterProfile.laserDefault().id, "laser" -> cfg.laserPrinter
                else -> null
            }
    }
}
