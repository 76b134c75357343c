/*
 * Tests the PIN overlay on the main screen: the start gate that guards loading the server page,
 * the admin gate in front of settings, and back cancelling the admin gate.
 */
package ru.pellevik.tsd

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GateTest {
    private fun MainActivity.gateTitle() = requireViewById<TextView>(R.id.gateTitle).text.toString()

    private fun MainActivity.errorShown() = requireViewById<View>(R.id.gateError).visibility == View.VISIBLE

    @Test
    @Config(shadows = [DebugFlagWebView::class])
    fun appPinGateUnlocksOnlyWith888() {
        val a = launchMain()
        // False rather than null shows that the screen actively switched remote debugging off.
        assertEquals(false, DebugFlagWebView.debugging)
        assertTrue(a.gateShown())
        assertEquals(a.getString(R.string.gate_title), a.gateTitle())
        // Empty and wrong PINs keep the gate, show the error and load no page.
        for (pin in listOf("", "4508")) {
            a.enterPin(pin)
            assertTrue(a.gateShown())
            assertTrue(a.errorShown())
            assertNull(shadowOf(a.web).lastLoadedUrl)
        }
        // The accepted PIN hides the gate, and only then is the default server loaded.
        a.enterPin("888")
        assertFalse(a.gateShown())
        assertEquals(AppConfig.DEFAULT_SERVER, shadowOf(a.web).lastLoadedUrl)
    }

    @Test
    fun settingsMenuOpensSettingsOnlyAfterAdminPin() {
        val a = unlockedMain()
        shadowOf(a).clickMenuItem(R.id.action_settings)
        assertTrue(a.gateShown())
        assertEquals(a.getString(R.string.admin_required), a.gateTitle())
        assertNull(shadowOf(a).nextStartedActivity)

        // The PIN that opens the start gate is refused by the admin gate; only a different PIN
        // starts SettingsActivity.
        a.enterPin("888")
        assertTrue(a.gateShown())
        assertTrue(a.errorShown())
        assertNull(shadowOf(a).nextStartedActivity)

        a.enterPin("4508")
        assertFalse(a.gateShown())
        assertEquals(SettingsActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun backCancelsAdminGateAndReturnsToPage() {
        val a = unlockedMain()
        shadowOf(a).clickMenuItem(R.id.action_settings)
        // Back while the admin gate shows hides it and starts nothing.
        @Suppress("DEPRECATION")
        a.onBackPressed()
        assertFalse(a.gateShown())
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
