/*
 * Runs a camera screen that looks for a barcode and hands the first one it reads back to the
 * caller. On creation it asks for camera permission, and only a grant starts the camera, which
 * feeds a live preview and an analysis stream. Each analysed frame is copied on one background
 * thread as tightly packed, upright luminance and then decoded. The first non-empty result is
 * guarded by a shared flag, returned as RESULT_OK under "scan_code", and the screen finishes. A
 * refused permission or a failed camera start only writes a message to the status view.
 */
package ru.pellevik.tsd

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import ru.pellevik.tsd.databinding.ActivityCameraScanBinding

/**
 * Скан камерой: превью CameraX и распознавание ZXing; первый найденный код возвращается в "scan_code".
 */
class CameraScanActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCameraScanBinding
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    /**
     * TRY_HARDER is set once here. onFrame calls decodeWithState, which keeps these hints, and the
     * reset() between frames clears only per-frame state.
     */
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.TRY_HARDER to true))
    }
    /**
     * Turns true once a code is delivered. Later frames that also decode then cannot post a second
     * result or finish twice.
     */
    private val delivered = AtomicBoolean(false)

    /**
     * Registered as a field initialiser, before the activity starts, as result launchers require.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) startCamera() else binding.cameraStatus.setText(R.string.camera_permission_denied)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCameraScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnCameraClose.setOnClickListener { finish() }
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            try {
                val provider = future.get()
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(binding.previewView.surfaceProvider)
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                // use closes each ImageProxy after analysis. With KEEP_ONLY_LATEST, the analyzer
                // gets the newest frame once the previous one is closed.
                analysis.setAnalyzer(analysisExecutor) { image -> image.use { analyze(it) } }
                // Clears earlier bindings so that a repeated start does not bind the use cases
                // twice.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            } catch (e: Exception) {
                // Failures from the provider future arrive wrapped, so the cause's message is
                // shown, or its class name when it has no message.
                val cause = e.cause ?: e
                binding.cameraStatus.text = cause.message ?: cause.javaClass.simpleName
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /** Y-плоскость кадра без отступов строк, повёрнутая так, как её видит пользователь. */
    private fun analyze(image: ImageProxy) {
        val plane = image.planes[0]
        val w = image.width
        val h = image.height
        val y = ByteArray(w * h)
        val buf = plane.buffer
        for (row in 0 until h) {
            // Buffer rows are rowStride apart and may carry padding, so only the first w bytes of
            // each row go into y. Example: with w=640 and rowStride=704, buffer offset 704 lands
            // at y offset 640.
            buf.position(row * plane.rowStride)
            buf.get(y, row * w, w)
        }
        if (image.imageInfo.rotationDegrees % 180 == 0) {
            onFrame(y, w, h)
        } else {
            // Frames with a quarter-turn rotation are turned 90° clockwise, so width and height
            // swap. Output index i is row i / h, column i % h, and is read from source row h-1-(i
            // % h), column i / h. With w=3 and h=2, output 0 takes y[3] and output 1 takes y[0].
            onFrame(ByteArray(w * h) { i -> y[(h - 1 - i % h) * w + i / h] }, h, w)
        }
    }

    /** Распознаёт кадр яркости; первый найденный код закрывает экран с RESULT_OK. */
    internal fun onFrame(luminance: ByteArray, width: Int, height: Int) {
        val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
        val code = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (_: ReaderException) {
            null
        } finally {
            reader.reset()
        }
        // Reached from the analysis thread and also directly from tests. compareAndSet lets only
        // the first decoding caller through.
        if (code.isNullOrEmpty() || !delivered.compareAndSet(false, true)) return
        runOnUiThread {
            setResult(RESULT_OK, Intent().putExtra("scan_code", code))
            finish()
        }
    }

    override fun onDestroy() {
        // Stops the analysis thread from taking new frames; tasks already queued still run.
        analysisExecutor.shutdown()
        super.onDestroy()
    }
}
