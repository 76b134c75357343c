/*
 * Hosts a web app in a WebView behind a PIN overlay and forwards barcode scans and page state
 * between native code and the page. It starts locked: until the app PIN is entered, nothing is
 * loaded and scan, camera, menu and back actions do nothing. Unlocking registers the scan bridge
 * with the loaded AppConfig and opens serverUrl. After each page load the code injects window
 * flags the page can read. pendingAdminAction switches the same overlay into a second PIN gate
 * that guards settings. onPause unregisters the scan bridge and onResume registers it again.
 */
package ru.pellevik.tsd

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject
import ru.pellevik.tsd.databinding.ActivityMainBinding

/**
 * Защищённая оболочка ТСД: веб-приложение в режиме TSD.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var scanBridge: ScanBridge

    private var appUnlocked = false
    private var adminExitArmed = false
    /** Действие после ввода PIN 4508. */
    private var pendingAdminAction: (() -> Unit)? = null

    /**
     * Registered as a property initializer because an AndroidX result launcher must be registered
     * before the activity is started. A cancelled result, a blank or missing scan_code, or a
     * locked app drops the scan.
     */
    private val cameraScanLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val code = result.data?.getStringExtra("scan_code")?.trim().orEmpty()
        if (code.isNotEmpty() && appUnlocked) {
            scanBridge.ingest(code, "camera")
        }
    }

    /**
     * The gate is shown last, so the WebView stays empty until submitGate accepts the app PIN and
     * calls reloadTsd.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding.webView.isFocusable = true
        binding.webView.isFocusableInTouchMode = true

        // Второй аргумент: можно ли сейчас принимать сканы (приложение разблокировано и экран PIN скрыт)
        scanBridge = ScanBridge(
            this,
            { binding.webView },
            { appUnlocked && binding.gateOverlay.visibility != View.VISIBLE }
        )
        // Page scripts reach this object as window.PellevikTsd. The config is passed as a lambda,
        // so it is read at call time rather than once here.
        binding.webView.addJavascriptInterface(
            TsdJsBridge(this, scanBridge, { AppConfig.load(this) }, this),
            "PellevikTsd"
        )

        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = false
            displayZoomControls = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            cacheMode = WebSettings.LOAD_DEFAULT
            mediaPlaybackRequiresUserGesture = false
            textZoom = 100
        }
        // Remote WebView debugging is switched on only when the build is marked debuggable.
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress values 0 and 100 both hide the bar, so it shows only while a load is in
                // progress.
                binding.progress.visibility =
                    if (newProgress in 1..99) View.VISIBLE else View.GONE
            }
        }
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (!request.isForMainFrame) return false
                return !isServerOrigin(request.url)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                binding.progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                binding.progress.visibility = View.GONE
                // Window globals are lost on every navigation, so the flags are re-injected after
                // each finished page.
                injectNativeFlag()
                binding.webView.requestFocus()
            }
        }

        binding.btnCameraScan.setOnClickListener { openCameraScan() }
        binding.gateOk.setOnClickListener { submitGate() }
        // Handles both the soft keyboard's Done action and a hardware Enter key-down, so a PIN can
        // be submitted from either keyboard.
        binding.gatePin.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                submitGate()
                true
            } else false
        }

        showAppGate()
    }

    /** PIN оболочки: 888 */
    private fun showAppGate() {
        // Clearing pendingAdminAction puts the shared overlay into app-PIN mode for submitGate.
        // The camera button is hidden because refreshCameraFab is not called while locked.
        appUnlocked = false
        pendingAdminAction = null
        binding.gateTitle.setText(R.string.gate_title)
        binding.gateHint.setText(R.string.gate_hint_app)
        binding.gatePin.setText("")
        binding.gateError.visibility = View.GONE
        binding.gateOverlay.visibility = View.VISIBLE
        binding.btnCameraScan.visibility = View.GONE
        binding.gatePin.requestFocus()
    }

    /** PIN настроек: 4508 */
    private fun showAdminGate(then: () -> Unit) {
        // appUnlocked is left unchanged. Because the overlay is visible, the scan-accept predicate
        // given to ScanBridge returns false until the gate closes.
        pendingAdminAction = then
        binding.gateTitle.setText(R.string.admin_required)
        binding.gateHint.setText(R.string.gate_hint_admin)
        binding.gatePin.setText("")
        binding.gateError.visibility = View.GONE
        binding.gateOverlay.visibility = View.VISIBLE
        binding.gatePin.requestFocus()
    }

    private fun submitGate() {
        val pin = binding.gatePin.text?.toString()?.trim().orEmpty()
        // A pending admin action means this submission is for the settings PIN. It never checks
        // the app PIN in this branch.
        if (pendingAdminAction != null) {
            if (pin == AppConfig.ADMIN_PIN) {
                val action = pendingAdminAction
                // The action is cleared before it runs, so a later submit or back press cannot
                // repeat it.
                pendingAdminAction = null
                binding.gateOverlay.visibility = View.GONE
                adminExitArmed = true
                action?.invoke()
                binding.root.postDelayed({ adminExitArmed = false }, 2000L)
            } else {
                binding.gateError.text = getString(R.string.gate_wrong)
                binding.gateError.visibility = View.VISIBLE
                binding.gatePin.selectAll()
            }
            return
        }
        if (pin == AppConfig.APP_PIN) {
            // appUnlocked must be set first, because refreshCameraFab and reloadTsd return early
            // while it is false.
            appUnlocked = true
            binding.gateOverlay.visibility = View.GONE
            applyComfortUi()
            scanBridge.register(AppConfig.load(this))
            refreshCameraFab()
            reloadTsd()
        } else {
            binding.gateError.text = getString(R.string.gate_wrong)
            binding.gateError.visibility = View.VISIBLE
            binding.gatePin.selectAll()
        }
    }

    /**
     * Lets content lay out under the system bars. It is reapplied on resume and on window focus.
     */
    private fun applyComfortUi() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        )
    }

    /**
     * Reads the config on every call, so a change made in settings shows up on the next resume.
     */
    fun refreshCameraFab() {
        if (!appUnlocked) {
            binding.btnCameraScan.visibility = View.GONE
            return
        }
        val show = AppConfig.load(this).useCameraScan()
        binding.btnCameraScan.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun openCameraScan() {
        if (!appUnlocked) return
        cameraScanLauncher.launch(Intent(this, CameraScanActivity::class.java))
    }

    fun minimizeToHome() {
        if (!appUnlocked) return
        adminExitArmed = true
        moveTaskToBack(true)
        binding.root.postDelayed({ adminExitArmed = false }, 1500L)
    }

    fun exitAppNow() {
        if (!appUnlocked) return
        adminExitArmed = true
        finishAffinity()
    }

    fun requestExitFromWeb() {
        exitAppNow()
    }

    fun reloadTsd() {
        if (!appUnlocked) return
        binding.webView.loadUrl(AppConfig.load(this).serverUrl)
    }

    /**
     * JSONObject.quote turns each string into a quoted, escaped JavaScript literal, so device or
     * mode text cannot break the script. The page's __pellevikInitNativeScan runs only if the page
     * defines it.
     */
    private fun injectNativeFlag() {
        val cfg = AppConfig.load(this)
        val device = DeviceDetect.profileId()
        val scanMode = cfg.resolvedScanMode()
        val camera = cfg.useCameraScan()
        val cameraJs = if (camera) "true" else "false"
        val hw = if (DeviceDetect.isHardwareTsd()) "true" else "false"
        val js = """
            (function(){
              window.__PELLEVIK_NATIVE__ = true;
              window.__PELLEVIK_TSD__ = true;
              window.__PELLEVIK_DEVICE__ = ${JSONObject.quote(device)};
              window.__PELLEVIK_SCAN_MODE__ = ${JSONObject.quote(scanMode)};
              window.__PELLEVIK_CAMERA_SCAN__ = $cameraJs;
              window.__PELLEVIK_HARDWARE_TSD__ = $hw;
              document.documentElement.classList.add('pellevik-native', 'pellevik-native-tsd');
              if ($cameraJs) document.documentElement.classList.add('pellevik-camera-scan');
              else document.documentElement.classList.remove('pellevik-camera-scan');
              if (typeof window.__pellevikInitNativeScan === 'function') window.__pellevikInitNativeScan();
            })();
            """.trimIndent()
        binding.webView.evaluateJavascript(js, null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Recomputed whenever invalidateOptionsMenu is called, as it is in onResume, so item
        // visibility follows both the lock state and the config.
        menu.findItem(R.id.action_camera_scan)?.isVisible =
            appUnlocked && AppConfig.load(this).useCameraScan()
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * While locked, each known item is still reported as handled but does nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_camera_scan -> {
            openCameraScan()
            true
        }
        R.id.action_reload -> {
            if (appUnlocked) reloadTsd()
            true
        }
        R.id.action_settings -> {
            if (appUnlocked) showAdminGate { startActivity(Intent(this, SettingsActivity::class.java)) }
            true
        }
        R.id.action_exit -> {
            if (appUnlocked) exitAppNow()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (!appUnlocked) return
        // Re-registration is needed because onPause always unregisters the bridge.
        scanBridge.register(AppConfig.load(this))
        applyComfortUi()
        refreshCameraFab()
        invalidateOptionsMenu()
        val wanted = AppConfig.load(this).serverUrl
        val current = binding.webView.url.orEmpty()
        if (current.isBlank() || !sameEntry(current, wanted)) {
            binding.webView.loadUrl(wanted)
        } else {
            injectNativeFlag()
        }
    }

    override fun onPause() {
        super.onPause()
        scanBridge.unregister()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && appUnlocked) applyComfortUi()
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, so nothing stays registered after the activity is
        // gone.
        scanBridge.unregister()
        super.onDestroy()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The bridge sees every key event before the WebView or PIN field does. Events it consumes
        // go no further.
        if (scanBridge.onKeyDown(event)) return true
        return super.dispatchKeyEvent(event)
    }

    private fun isServerOrigin(uri: Uri): Boolean {
        val base = Uri.parse(AppConfig.load(this).serverUrl)
        return uri.scheme.equals(base.scheme, ignoreCase = true) &&
            uri.host.equals(base.host, ignoreCase = true) &&
            uri.port == base.port
    }

    private fun sameEntry(current: String, wanted: String): Boolean {
        // Trailing slashes are trimmed and case is lowered on both URLs, then the query is cut
        // from the prefix side only. A match in either direction counts, so a parent URL or a
        // child URL both match.
        fun norm(u: String) = u.trimEnd('/').lowercase()
        return norm(current).startsWith(norm(wanted).substringBefore('?')) ||
            norm(wanted).startsWith(norm(current).substringBefore('?'))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While locked, back is ignored, so the app gate cannot be dismissed this way. With the
        // app gate shown after unlock, pendingAdminAction is null and back also does nothing.
        if (!appUnlocked) return
        if (binding.gateOverlay.visibility == View.VISIBLE) {
            if (pendingAdminAction != null) {
                pendingAdminAction = null
                binding.gateOverlay.visibility = View.GONE
                binding.gatePin.setText("")
            }
            return
        }
        // WebView history is used first. Only at its root is the page asked to go back, first
        // through __pellevikBack, then by clicking the first listed button whose offsetParent is
        // non-null, meaning it is rendered.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            return
        }
        // Передаём «назад» веб-приложению: __pellevikBack или видимая кнопка возврата
        binding.webView.evaluateJavascript(
            """(function(){
  if (typeof window.__pellevikBack === 'function') { window.__pellevikBack(); return; }
  var ids = ['btnSettingsBack','btnAcceptBack','btnScanBack','btnAsmBack','btnStockBack','btnMpBack'];
  for (var i = 0; i < ids.length; i++) {
    var b = document.getElementById(ids[i]);
    if (b && b.offsetParent !== null) { b.click(); return; }
  }
})();""",
            null
        )
    }
}
