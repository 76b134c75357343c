/*
 * Holds immutable printer settings, mode name constants and two default profiles for labels and A4
 * laser printing. Both defaults use relay mode and the same bridge host and port. PrintRelayHelper
 * reads the host, portRaw, id and label from a profile.
 */
package ru.pellevik.tsd

data class PrinterProfile(
    val id: String,
    val label: String,
    val host: String,
    val mode: String,
    val portIpp: Int,
    val portRaw: Int,
    val queue: String,
    val enabled: Boolean,
) {
    companion object {
        const val MODE_ANDROID = "android"
        const val MODE_IPP = "ipp"
        const val MODE_RELAY = "relay"
        const val MODE_NATIVE_DIRECT = "native_direct"

        /**
         * In relay mode, portRaw holds the bridge port, so printViaRelay posts to this host and
         * port.
         */
        const val BRIDGE_HOST = "192.168.0.251"
        const val BRIDGE_PORT = 8088

        fun labelDefault(): PrinterProfile = PrinterProfile(
            id = "warehouse_label",
            label = "Склад · этикетки",
            host = BRIDGE_HOST,
            mode = MODE_RELAY,
            portIpp = 631,
            portRaw = BRIDGE_PORT,
            queue = "/print",
            enabled = true,
        )

        /**
         * The id contains "laser", so inferPrintType falls back to instruction_a4_plain when the
         * URL matches no print path.
         */
        fun laserDefault(): PrinterProfile = PrinterProfile(
            id = "warehouse_laser",
            label = "Склад · лазер А4",
            host = BRIDGE_HOST,
            mode = MODE_RELAY,
            portIpp = 631,
            portRaw = BRIDGE_PORT,
            queue = "/print",
            enabled = true,
        )
    }
}
