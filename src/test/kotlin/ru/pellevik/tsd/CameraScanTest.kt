/*
 * Tests the camera scan screen: launching it from the main page and passing its result on,
 * decoding synthetic luminance frames through onFrame, and the status text after a refused
 * permission or a failed camera start.
 */
package ru.pellevik.tsd

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraScanTest {
    private fun startScan() = Robolectric.buildActivity(CameraScanActivity::class.java).setup().get()

    private fun CameraScanActivity.status() = requireViewById<TextView>(R.id.cameraStatus).text.toString()

    @Test
    fun cameraButtonScanReachesPage() {
        val a = unlockedMain()
        a.requireViewById<View>(R.id.btnCameraScan).performClick()
        // The main screen starts the camera screen for a result. The returned "scan_code" must
        // reach the page as an onScan call tagged "camera".
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(CameraScanActivity::class.java.name, started.intent.component?.className)
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("scan_code", "4601234567893"))
        assertTrue(a.lastJs()!!.contains("""__pellevikOnScan("4601234567893", "camera")"""))
    }

    @Test
    fun frameWithBarcodeDecodesAndClosesWithIt() {
        val scan = startScan()
        val width = 400
        val height = 120
        // An all -1 frame is uniform full brightness, so nothing decodes and the screen stays
        // open.
        scan.onFrame(ByteArray(width * height) { -1 }, width, height)
        assertFalse(scan.isFinishing)

        val bars = Code128Writer().encode("TSD-0042", BarcodeFormat.CODE_128, width, height)
        // The bit matrix is indexed [x, y], so i % width is the column and i / width is the row.
        // Set modules become black (0).
        val frame = ByteArray(width * height) { i -> if (bars[i % width, i / width]) 0 else -1 }
        scan.onFrame(frame, width, height)
        // onFrame runs on the main thread here, so runOnUiThread acts at once and the result is
        // already set.
        assertTrue(scan.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        assertEquals("TSD-0042", shadowOf(scan).resultIntent.getStringExtra("scan_code"))
    }

    @Test
    fun refusedPermissionShowsMessage() {
        val scan = startScan()
        val request = shadowOf(scan).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The denial is fed back with the request code the launcher used, which drives its
        // callback.
        scan.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED),
        )
        assertEquals(scan.getString(R.string.camera_permission_denied), scan.status())
    }

    @Test
    fun grantedWithoutCameraShowsErrorAndStays() {
        // With the permission pre-granted, the launcher starts the camera at once. The provider
        // listener runs later on the main looper, so the loop idles and polls for up to ten
        // seconds until an error replaces the hint. The screen must not finish.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scan = startScan()
        val hint = scan.getString(R.string.camera_scan_hint)
        val deadline = System.currentTimeMillis() + 10_000
        while (scan.status() == hint && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertNotEquals(hint, scan.status())
        assertFalse(scan.isFinishing)
    }
}
