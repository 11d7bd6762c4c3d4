/*
 * Scans one QR code with the camera and returns its text as the activity result. onCreate sets up
 * single decoding and requests the camera permission if it is missing. onResume starts the camera
 * only when permission is held, and onPause always stops it. When the permission answer arrives,
 * or the user comes back from request 1001, a still-refused permission brings up a dialog. That
 * dialog offers the settings screen or finishing the activity.
 */
package com.garmevia.ui.qrscanner

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import app.ui.qrscanner.FinishClickListener
import app.ui.qrscanner.OpenSettingsClickListener
import com.garmevia.garmevia.R
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/** Started for a result: returns a scanned QR code's text under [EXTRA_RESULT]. */
class QRScannerActivity : Activity(), BarcodeCallback {

    companion object {
        const val EXTRA_RESULT = "com.garmevia.QR_RESULT"
    }

    private lateinit var barcodeView: DecoratedBarcodeView

    /**
     * Not cancelable, so the user must choose settings or cancel. The same instance is shown each
     * time permission is still refused.
     */
    private val permissionDialog by lazy {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.garmevia_camera_permission_msg)
            .setPositiveButton(R.string.garmevia_settings, OpenSettingsClickListener(this))
            .setNegativeButton(android.R.string.cancel, FinishClickListener(this))
            .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        barcodeView = DecoratedBarcodeView(this)
        setContentView(barcodeView)
        // The callback is set before the camera starts, and decodeSingle stops after the first
        // decoded code.
        barcodeView.decodeSingle(this)
        // The request code is not checked in the answer.
        if (!hasCameraPermission()) requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
    }

    override fun onResume() {
        super.onResume()
        // Without permission the camera stays off until a later resume finds it granted.
        if (hasCameraPermission()) barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Ignores the request code and the grant arrays and checks the permission again directly.
        askIfRefused()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The tests show 1001 is the request code of the settings screen that the dialog's
        // positive button opens.
        if (requestCode == 1001) askIfRefused()
    }

    /** Granted, onResume starts the scan. */
    private fun askIfRefused() {
        if (!hasCameraPermission()) permissionDialog.show()
    }

    private fun hasCameraPermission() =
        checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    override fun barcodeResult(result: BarcodeResult) {
        // Only the decoded text is returned; the format and other result data are dropped.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, result.text))
        finish()
    }
}
