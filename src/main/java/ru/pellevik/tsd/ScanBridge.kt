/*
 * Collects barcode scans from three routes and hands each one to the loaded web page. The routes
 * are scanner broadcast intents, keystrokes from a keyboard-emulating scanner gathered until
 * Enter, and direct calls to ingest. Every route ends in deliver, which keeps a bounded
 * newest-first log and posts a JavaScript call into the WebView. register must run before
 * broadcasts arrive, and it replaces any earlier receiver. lastBroadcastAt is shared between the
 * broadcast and keystroke paths so the same scan is not delivered twice.
 */
package ru.pellevik.tsd

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebView
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.ArrayDeque
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Сканирование: аппаратная кнопка (broadcast / камера) + HID-режим TSD (клавиатурные эмуляторы).
 */
class ScanBridge(
    private val context: Context,
    private val webProvider: () -> WebView?,
    private val isActive: () -> Boolean,
) {
    /**
     * atMs is taken when deliver builds the event, so it records delivery time.
     */
    data class ScanEvent(val code: String, val source: String, val atMs: Long = System.currentTimeMillis())

    /**
     * Turning capture off clears the partial buffer, so stale keystrokes are not joined to the
     * next scan.
     */
    @get:JvmName("isHidCapture")
    var hidCapture: Boolean = false
        set(value) {
            field = value
            if (!value) hidBuffer.clear()
        }

    /**
     * Holds at most LOG_MAX events, newest first, and is changed and read under synchronized(log)
     * in deliver and diagnosticsJson.
     */
    private val log = ArrayDeque<ScanEvent>(LOG_MAX)
    private var receiver: BroadcastReceiver? = null
    /**
     * This is set only when a broadcast yielded a code, and flushHid reads it.
     */
    private var lastBroadcastAt = 0L
    private val hidBuffer = StringBuilder()

    fun recentEvents(): List<ScanEvent> = log.toList()

    fun register(cfg: AppConfig) {
        // Dropping the previous receiver first means that calling register again with a new config
        // never leaves two receivers listening.
        unregister()
        val filter = IntentFilter()
        // The ordered set drops a configured action that duplicates a built-in one.
        val actions = linkedSetOf<String>()
        actions.addAll(BROADCAST_ACTIONS)
        cfg.scanIntentAction.trim().takeIf { it.isNotEmpty() }?.let { actions.add(it) }
        actions.forEach { filter.addAction(it) }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent?) {
                // Scans that arrive while inactive are dropped without updating lastBroadcastAt.
                if (!isActive()) return
                val code = extractBarcode(intent, cfg) ?: return
                lastBroadcastAt = System.currentTimeMillis()
                val action = intent?.action ?: "?"
                deliver(code, "broadcast:$action")
            }
        }
        // From API 33 an export flag is required, and exported lets another app's scanner service
        // reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        Log.i(TAG, "registered ${actions.size} scan broadcast actions")
    }

    fun unregister() {
        // unregisterReceiver throws if the receiver is no longer registered, and that error is
        // ignored.
        receiver?.let { try { context.unregisterReceiver(it) } catch (_: Exception) {} }
        receiver = null
        hidBuffer.clear()
    }

    /** Перехват клавиатурного ввода TSD (HID). Возвращает true если событие съедено. */
    fun onKeyDown(event: KeyEvent): Boolean {
        // When capture is off or the bridge is inactive, the key is left for normal handling.
        if (!isActive() || !hidCapture) return false
        if (event.action != KeyEvent.ACTION_DOWN) return false
        when (event.keyCode) {
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                flushHid()
                return true
            }
            KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_FORWARD_DEL -> {
                // The key is consumed even when the buffer is empty.
                if (hidBuffer.isNotEmpty()) hidBuffer.deleteCharAt(hidBuffer.length - 1)
                return true
            }
            else -> {
                val ch = event.unicodeChar
                // Keys with no printable character, such as Shift, report 0 and are not consumed.
                // For example, the keys 4, 6, 0 and then Enter flush the code "460".
                if (ch > 0 && !Character.isISOControl(ch)) {
                    hidBuffer.append(ch.toChar())
                    return true
                }
            }
        }
        return false
    }

    private fun flushHid() {
        val code = hidBuffer.toString().trim()
        hidBuffer.clear()
        if (code.isEmpty()) return
        val now = System.currentTimeMillis()
        // A broadcast at 1000 ms followed by Enter at 1300 ms gives 300 < 400, so the keystroke
        // copy is dropped.
        if (now - lastBroadcastAt < 400) return // уже пришёл через broadcast
        // This drops codes such as "-" or "*#", while "A1" passes.
        if (code.length <= 2 && code.all { !it.isLetterOrDigit() }) return
        deliver(code, "hid")
    }

    private fun decodeBytes(bytes: ByteArray): String? {
        if (bytes.isEmpty()) return null
        // newDecoder reports malformed input as an exception, so invalid UTF-8 falls through to
        // the next charset. A result with no letter or digit is also rejected.
        val charsets = listOf(Charsets.UTF_8, Charset.forName("windows-1251"), Charset.forName("ISO-8859-5"))
        for (cs in charsets) {
            try {
                val v = cs.newDecoder().decode(ByteBuffer.wrap(bytes)).toString().trim('\u0000', ' ', '\r', '\n', '\t')
                if (v.isNotEmpty() && v.any { it.isLetterOrDigit() }) return v
            } catch (_: Exception) {}
        }
        return null
    }

    private fun extractBarcode(intent: Intent?, cfg: AppConfig): String? {
        if (intent == null) return null
        val keys = linkedSetOf<String>()
        keys.addAll(BROADCAST_EXTRAS)
        cfg.scanIntentExtra.trim().takeIf { it.isNotEmpty() }?.let { keys.add(it) }
        // String extras under every key are checked before any byte array, so a string under a
        // later key wins over bytes under an earlier one.
        for (k in keys) {
            intent.getStringExtra(k)?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        for (k in keys) {
            val bytes = intent.getByteArrayExtra(k) ?: continue
            decodeBytes(bytes)?.let { return it }
        }
        return null
    }

    fun ingest(code: String, source: String = "camera") = deliver(code, source)

    private fun deliver(code: String, source: String) {
        val clean = code.trim()
        if (clean.isEmpty()) return
        synchronized(log) {
            log.addFirst(ScanEvent(clean, source))
            // The 31st entry pushes out the oldest one.
            while (log.size > LOG_MAX) log.removeLast()
        }
        Log.i(TAG, "scan [$source] $clean")
        // Without a WebView, the scan is only logged.
        val web = webProvider() ?: return
        // quote produces a valid JavaScript string literal, so quotes or backslashes in a code
        // cannot break the script.
        val quoted = JSONObject.quote(clean)
        val quotedSource = JSONObject.quote(source)
        // evaluateJavascript runs on the WebView's thread, and the script does nothing if the page
        // defines no handler.
        web.post {
            web.evaluateJavascript(
                """
                (function(){
                  if (typeof window.__pellevikOnScan === 'function') {
                    window.__pellevikOnScan($quoted, $quotedSource);
                  }
                })();
                """.trimIndent(),
                null,
            )
        }
    }

    @Throws(JSONException::class)
    fun diagnosticsJson(cfg: AppConfig): String {
        val arr = JSONArray()
        // Events are listed newest first.
        synchronized(log) {
            for (e in log) {
                arr.put(JSONObject().put("code", e.code).put("source", e.source).put("at", e.atMs))
            }
        }
        return JSONObject()
            .put("device", DeviceDetect.deviceLabel())
            .put("hardware_tsd", DeviceDetect.isHardwareTsd())
            .put("scan_mode", cfg.scanMode)
            .put("scan_mode_resolved", cfg.resolvedScanMode())
            .put("scan_intent_action", cfg.scanIntentAction)
            .put("scan_intent_extra", cfg.scanIntentExtra)
            .put("hid_capture", hidCapture)
            .put("receiver_registered", receiver != null)
            .put("events", arr)
            .toString()
    }

    companion object {
        private const val TAG = "PellevikScan"
        private const val LOG_MAX = 30

        /**
         * The action from the config is added to these in register.
         */
        val BROADCAST_ACTIONS = listOf(
            "com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST",
            "com.xcheng.scanner.action.BARCODE_DECODING_BROADCASTS",
            "android.intent.action.SCANRESULT",
            "com.android.server.scannerservice.broadcast",
            "com.scanner.broadcast",
            "nlscan.action.SCANNER_RESULT",
        )

        /**
         * Keys are tried in this order, and the configured extra is tried last.
         */
        val BROADCAST_EXTRAS = listOf(
            "EXTRA_BARCODE_DECODING_DATA",
            "barcode",
            "barcode_string",
            "data",
            "SCAN_BARCODE1",
            "scannerdata",
            "value",
        )
    }
}
