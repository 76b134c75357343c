/*
 * Tests printing through the bridge against a local HTTP server on a free loopback port. The
 * server records each JSON job and answers with a settable status and body. Each test saves
 * printer profiles pointing at that server, calls printSheet, waits for the toast and then checks
 * the recorded job. A separate test covers how the print type is inferred from the URL path and
 * profile.
 */
package ru.pellevik.tsd

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrintTest {
    /**
     * Filled on the server's handler thread and read from the test thread, hence a blocking queue
     * polled with a timeout.
     */
    private val jobs = LinkedBlockingQueue<JSONObject>()
    private var status = 200
    private var reply = """{"queue":"label"}"""
    /**
     * Port 0 lets the system pick a free port, which is read back through address.port. JUnit
     * builds a new instance, and so a new server, for each test.
     */
    private val bridgeServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/print") { ex ->
            jobs.add(JSONObject(ex.requestBody.readBytes().decodeToString()))
            val bytes = reply.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @After
    fun stop() = bridgeServer.stop(0)

    /** Points both printer profiles at the local server, as the settings screen stores them. */
    private fun bridge(mode: String = PrinterProfile.MODE_RELAY, enabled: Boolean = true): TsdJsBridge {
        val app = RuntimeEnvironment.getApplication()
        val cfg = AppConfig.load(app)
        fun PrinterProfile.local() = copy(host = "127.0.0.1", portRaw = bridgeServer.address.port, mode = mode, enabled = enabled)
        AppConfig.save(app, cfg.copy(labelPrinter = cfg.labelPrinter.local(), laserPrinter = cfg.laserPrinter.local()))
        return unlockedMain().jsBridge()
    }

    /**
     * Polls the latest toast while idling the main looper, because the reply toast arrives some
     * time after the call.
     */
    private fun awaitToast(prefix: String): String {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith(prefix) }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no toast «$prefix…», last: ${ShadowToast.getTextOfLatestToast()}")
    }

    @Test
    fun printSendsJobAndToastsQueue() {
        bridge().printSheet("http://wms.local/print/labels?id=7", "warehouse_label", "Этикетка")
        assertEquals("Отправлено: label", awaitToast("Отправлено"))
        val job = jobs.poll(1, TimeUnit.SECONDS)!!
        assertEquals("warehouse_label", job.getString("profile"))
        assertEquals("label_58x40", job.getString("print_type"))
        assertEquals("portrait", job.getString("orientation"))
        // A URL that already has a query gets render=1 appended with &.
        assertEquals("http://wms.local/print/labels?id=7&render=1", job.getString("url"))
        assertEquals("Этикетка", job.getString("title"))
    }

    @Test
    fun errorStatusToastsError() {
        status = 502
        reply = "printer offline"
        // A 502 reply still records the job, and the toast carries both the status and the body.
        bridge().printSheet("http://wms.local/print/instruction", "laser", "")
        assertEquals("Ошибка печати: HTTP 502: printer offline", awaitToast("Ошибка печати"))
        assertEquals("instruction_a4_plain", jobs.poll(1, TimeUnit.SECONDS)!!.getString("print_type"))
    }

    @Test
    fun disabledOrNonRelayProfileSendsNothing() {
        bridge(enabled = false).printSheet("http://wms.local/print/labels", "label", "")
        assertTrue(awaitToast("Принтер «").contains("укажите IP моста"))
        bridge(mode = PrinterProfile.MODE_IPP).printSheet("http://wms.local/print/labels", "label", "")
        assertEquals("Режим ipp: используйте relay → 127.0.0.1:${bridgeServer.address.port}", awaitToast("Режим"))
        // Waits briefly so that any late request would arrive before checking that neither call
        // sent a job.
        Thread.sleep(200)
        assertTrue(jobs.isEmpty())
    }

    @Test
    fun inferPrintTypeRules() {
        val cases = listOf(
            "/print/mp/labels?type=x" to "mp_sticker_58x40",
            "/print/mp/sheet" to "mp_assembly_sheet",
            "/print/instruction" to "instruction_a4_plain",
            "/print/dovypusk?type=a4_table" to "a4_table",
            "/print/qr" to "label_qr_58x40",
            "/print/labels?type=label_40x30" to "label_40x30",
            "/print/test" to "label_58x40",
        )
        for ((path, type) in cases) {
            assertEquals(path, type, PrintRelayHelper.inferPrintType("http://wms.local$path", "warehouse_label"))
        }
        // An unmatched path falls back by profile: the laser profile gives the A4 instruction type
        // and the label profile gives label_58x40.
        assertEquals("instruction_a4_plain", PrintRelayHelper.inferPrintType("http://wms.local/doc", "warehouse_laser"))
        assertEquals("label_58x40", PrintRelayHelper.inferPrintType("http://wms.local/doc", "warehouse_label"))
    }
}
