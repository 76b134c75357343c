/*
 * Shared helpers for the Robolectric tests: draining the main looper, reaching the app
 * preferences, launching MainActivity locked or unlocked, and reading its WebView, gate, last
 * evaluated script and bridge.
 */
package ru.pellevik.tsd

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS, 0)

fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Idles after the click so the gate's result is visible to the next check.
 */
fun MainActivity.enterPin(pin: String) {
    requireViewById<EditText>(R.id.gatePin).setText(pin)
    requireViewById<View>(R.id.gateOk).performClick()
    idle()
}

fun unlockedMain(): MainActivity = launchMain().apply { enterPin(AppConfig.APP_PIN) }

val MainActivity.web: WebView get() = requireViewById(R.id.webView)

fun MainActivity.gateShown() = requireViewById<View>(R.id.gateOverlay).visibility == View.VISIBLE

/**
 * Idles first so that scripts queued on the main looper have run.
 */
fun MainActivity.lastJs(): String? = idle().let { shadowOf(web).lastEvaluatedJavascript }

fun MainActivity.jsBridge() = shadowOf(web).getJavascriptInterface("PellevikTsd") as TsdJsBridge
