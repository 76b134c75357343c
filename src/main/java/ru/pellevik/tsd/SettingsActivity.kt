/*
 * Shows an editable settings form and saves it as an AppConfig. onCreate loads the stored config
 * once and fills each field, using built-in defaults where a stored value is blank. Save builds a
 * new AppConfig from the fields, writes it with AppConfig.save, and finishes with RESULT_OK so the
 * caller can react. Close and up-navigation just finish.
 */
package ru.pellevik.tsd

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ru.pellevik.tsd.databinding.ActivitySettingsBinding

class SettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingsBinding
    /**
     * The order must match the labels list built in onCreate, because the spinner position indexes
     * this list both when loading and when saving.
     */
    private val scanModeValues = listOf(AppConfig.SCAN_MODE_AUTO, AppConfig.SCAN_MODE_BROADCAST, AppConfig.SCAN_MODE_CAMERA)
    /**
     * Kept only in memory and not in savedInstanceState, so it starts false again after the
     * activity is recreated.
     */
    private var advancedOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.settings)

        val cfg = AppConfig.load(this)
        binding.inputServerUrl.setText(cfg.serverUrl)
        // A blank stored host is shown as the bridge default, so the field holds the address that
        // saving would use anyway.
        binding.inputBridgeHost.setText(cfg.labelPrinter.host.ifBlank { PrinterProfile.BRIDGE_HOST })
        binding.inputBridgePort.setText(cfg.labelPrinter.portRaw.toString())
        binding.inputScanAction.setText(cfg.scanIntentAction.ifBlank { AppConfig.DEFAULT_SCAN_ACTION })
        binding.inputScanExtra.setText(cfg.scanIntentExtra.ifBlank { AppConfig.DEFAULT_SCAN_EXTRA })
        binding.deviceHint.text = getString(
            R.string.device_hint,
            buildString {
                append(DeviceDetect.deviceLabel())
                append(" · ")
                append(if (DeviceDetect.isHardwareTsd()) "железо ТСД" else "телефон")
                append(" · auto→")
                // Copying with the mode forced to auto shows what auto would resolve to on this
                // device, whatever mode is stored.
                append(cfg.copy(scanMode = AppConfig.SCAN_MODE_AUTO).resolvedScanMode())
            },
        )

        val labels = listOf(
            getString(R.string.scan_mode_auto),
            getString(R.string.scan_mode_broadcast),
            getString(R.string.scan_mode_camera),
        )
        binding.spinnerScanMode.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            labels,
        )
        // An unknown stored mode gives indexOf -1, which is coerced to 0, the auto entry.
        val idx = scanModeValues.indexOf(AppConfig.normalizeScanMode(cfg.scanMode)).coerceAtLeast(0)
        binding.spinnerScanMode.setSelection(idx)

        binding.btnAdvancedToggle.setOnClickListener {
            advancedOpen = !advancedOpen
            binding.advancedBlock.visibility = if (advancedOpen) View.VISIBLE else View.GONE
            binding.btnAdvancedToggle.text = getString(
                if (advancedOpen) R.string.settings_advanced_hide else R.string.settings_advanced_show,
            )
        }

        binding.btnClose.setOnClickListener { finish() }
        binding.btnSave.setOnClickListener {
            // A blank host falls back to BRIDGE_HOST and a non-numeric port to BRIDGE_PORT. A
            // valid number is clamped further down, so 70000 becomes 65535 and 0 becomes 1.
            val host = binding.inputBridgeHost.text?.toString()?.trim().orEmpty().ifBlank { PrinterProfile.BRIDGE_HOST }
            val port = binding.inputBridgePort.text?.toString()?.trim()?.toIntOrNull() ?: PrinterProfile.BRIDGE_PORT
            // Both printers go through the same relay bridge
            val relay = cfg.labelPrinter.copy(host = host, mode = PrinterProfile.MODE_RELAY, portRaw = port.coerceIn(1, 65535))
            // The laser printer gets the same host, port and relay mode, so one form sets the
            // address for both printers.
            val laser = cfg.laserPrinter.copy(host = host, mode = PrinterProfile.MODE_RELAY, portRaw = port.coerceIn(1, 65535))
            // Only the listed arguments come from the form. Unlike the host, the server URL and
            // the intent fields are not trimmed.
            val merged = AppConfig(
                serverUrl = binding.inputServerUrl.text?.toString().orEmpty(),
                scanMode = scanModeValues[binding.spinnerScanMode.selectedItemPosition.coerceIn(0, scanModeValues.lastIndex)],
                scanIntentAction = binding.inputScanAction.text?.toString().orEmpty(),
                scanIntentExtra = binding.inputScanExtra.text?.toString().orEmpty(),
                labelPrinter = relay,
                laserPrinter = laser,
            )
            AppConfig.save(this, merged)
            Toast.makeText(this, R.string.saved_reload, Toast.LENGTH_LONG).show()
            // Close and up-navigation finish with the default RESULT_CANCELED, so only this path
            // reports a change.
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
