/*
 * Sends print jobs to an HTTP print bridge and reports the result through toasts on the host
 * activity. printViaRelay checks the profile host, works out a print type and an orientation from
 * the page URL, and posts a JSON body to the bridge's /print endpoint on a background thread.
 * inferPrintType picks the print type from path fragments, the URL's type parameter or the profile
 * id. orientationFor reads the bridge_orient parameter, and withBridgeRenderParam adds render=1 to
 * the URL that is forwarded.
 */
package ru.pellevik.tsd

import android.net.Uri
import android.widget.Toast
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

object PrintRelayHelper {
    fun printViaRelay(host: MainActivity, absoluteUrl: String, profile: PrinterProfile, title: String) {
        if (profile.host.isBlank()) {
            host.runOnUiThread { Toast.makeText(host, "Укажите IP моста печати в настройках APK", Toast.LENGTH_LONG).show() }
            return
        }
        // The bridge port comes from portRaw and is clamped to a valid range, so 0 becomes 1 and
        // 70000 becomes 65535.
        val port = profile.portRaw.coerceIn(1, 65535)
        val printType = inferPrintType(absoluteUrl, profile.id)
        host.runOnUiThread { Toast.makeText(host, "Печать → ${profile.label}…", Toast.LENGTH_SHORT).show() }
        // The network call runs on a worker thread, and every toast is posted back with
        // runOnUiThread.
        thread {
            try {
                val endpoint = "http://${profile.host.trim()}:$port/print"
                val orientation = orientationFor(absoluteUrl, printType)
                val body = JSONObject()
                    .put("profile", profile.id)
                    .put("print_type", printType)
                    .put("orientation", orientation)
                    .put("url", withBridgeRenderParam(absoluteUrl))
                    .put("title", title.ifBlank { "Печать ТСД" })
                val conn = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 15_000
                    // The three-minute read timeout allows a slow bridge response before the
                    // request fails into the catch block.
                    readTimeout = 180_000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                val code = conn.responseCode
                val ok = code in 200..299
                // On a non-2xx code the body is read from the error stream. If the read fails the
                // text is empty, so the thrown message still carries the status code.
                val text = try {
                    (if (ok) conn.inputStream else conn.errorStream)?.reader(Charsets.UTF_8)?.readText().orEmpty()
                } catch (_: Exception) { "" }
                conn.disconnect()
                if (!ok) throw IllegalStateException("HTTP $code: ${text.take(200)}")
                // The toast shows the response's "queue" field, or the profile label when that
                // field is missing or the body is not JSON.
                val msg = try { JSONObject(text).optString("queue", profile.label) } catch (_: Exception) { profile.label }
                host.runOnUiThread { Toast.makeText(host, "Отправлено: $msg", Toast.LENGTH_LONG).show() }
            } catch (e: Exception) {
                // Connection errors, timeouts and non-2xx replies all end here; without a message,
                // the exception's class name is shown.
                host.runOnUiThread { Toast.makeText(host, "Ошибка печати: ${e.message ?: e.javaClass.simpleName}", Toast.LENGTH_LONG).show() }
            }
        }
    }

    fun inferPrintType(absoluteUrl: String, profileId: String): String {
        val u = absoluteUrl.lowercase()
        val qType = runCatching { Uri.parse(absoluteUrl) }.getOrNull()?.getQueryParameter("type")?.trim().orEmpty()
        // The first matching branch wins. For example, ".../print/qr?type=x" gives "x" and
        // ".../print/qr" gives label_qr_58x40. The two mp paths ignore the type parameter, and the
        // profile id decides only when no path matches.
        return when {
            u.contains("/print/mp/labels") -> "mp_sticker_58x40"
            u.contains("/print/mp/sheet") -> "mp_assembly_sheet"
            u.contains("/print/instruction") -> qType.ifBlank { "instruction_a4_plain" }
            u.contains("/print/dovypusk") -> qType.ifBlank { "instruction_a4_plain" }
            u.contains("/print/qr") -> qType.ifBlank { "label_qr_58x40" }
            u.contains("/print/labels") -> qType.ifBlank { "label_58x40" }
            u.contains("/print/test") -> qType.ifBlank { "label_58x40" }
            profileId.contains("laser", ignoreCase = true) -> "instruction_a4_plain"
            else -> "label_58x40"
        }
    }

    private fun orientationFor(absoluteUrl: String, printType: String): String {
        val fromUrl = runCatching { Uri.parse(absoluteUrl) }.getOrNull()
            ?.getQueryParameter("bridge_orient")?.trim()?.lowercase().orEmpty()
        // Only portrait or landscape, in any letter case, is accepted; any other value gives
        // portrait.
        if (fromUrl == "portrait" || fromUrl == "landscape") return fromUrl
        return "portrait"
    }

    private fun withBridgeRenderParam(absoluteUrl: String): String {
        val raw = absoluteUrl.trim()
        if (raw.isEmpty()) return raw
        return when {
            raw.contains("render=1") -> raw
            raw.contains("?") -> "$raw&render=1"
            else -> "$raw?render=1"
        }
    }
}
