/*
 * Tests QRScannerActivity under Robolectric, where camera permission is not granted, so the
 * activity starts without it. One test answers the permission request and walks the refusal
 * dialog: settings first, then cancel. The other hands the activity a decoded result directly.
 */
package com.garmevia.ui.qrscanner

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class QRScannerActivityTest {

    /**
     * JUnit makes a new test object for each test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(QRScannerActivity::class.java).setup().get()

    private fun click(button: Int) {
        // Always the newest alert. After the positive click, that is still the same refusal dialog
        // instance.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        // Runs the work posted by the button's listener before asserting.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun refusedPermissionOffersTheSettingsOrClosing() {
        // Drops earlier starts, so the next one read is the settings screen.
        shadowOf(activity).clearNextStartedActivities()
        // Empty arrays are enough, because the activity ignores them and checks the permission
        // itself.
        activity.onRequestPermissionsResult(0, arrayOf(), intArrayOf())
        click(DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:${activity.packageName}", settings.intent.dataString)
        // The code onActivityResult waits for to ask again.
        assertEquals(1001, settings.requestCode)
        click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun decodedCodeIsReturnedAsTheResult() {
        // No decoding happens here: the result is built directly with text code and format
        // QR_CODE.
        activity.barcodeResult(BarcodeResult(Result("code", null, null, BarcodeFormat.QR_CODE), null))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("code", shadowOf(activity).resultIntent.getStringExtra(QRScannerActivity.EXTRA_RESULT))
    }
}
