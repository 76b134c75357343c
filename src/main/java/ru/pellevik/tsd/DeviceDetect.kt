/*
 * Tells a handheld terminal from a phone by looking for fixed lowercase markers in the
 * manufacturer, brand and model, and derives a display label and a profile id from that one check.
 */
package ru.pellevik.tsd

import android.os.Build

/**
 * Определение устройства: реальный ТСД АТОЛ сканирует широковещанием, телефон или эмулятор — камерой.
 */
object DeviceDetect {
    private val TSD_MARKERS = listOf("atol", "атол", "smart.prime", "smart prime")

    fun isHardwareTsd(): Boolean {
        val id = "${Build.MANUFACTURER} ${Build.BRAND} ${Build.MODEL}".lowercase()
        return TSD_MARKERS.any { id.contains(it) }
    }

    fun deviceLabel(): String =
        if (isHardwareTsd()) AppConfig.DEVICE_MODEL else "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    fun profileId(): String = if (isHardwareTsd()) "atol_smart_prime" else "phone"
}
