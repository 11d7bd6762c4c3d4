/*
 * Dialog button handler that sends the user from a QRScannerActivity to the system's app details
 * page, using an ACTION_APPLICATION_DETAILS_SETTINGS intent whose data is a package URI.
 */
package app.ui.qrscanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.garmevia.ui.qrscanner.QRScannerActivity;

public final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    public final QRScannerActivity activity;

    public OpenSettingsClickListener(QRScannerActivity activity) {
        this.activity = activity;
    }
    
    /**
     * The activity receives the outcome in its onActivityResult under the same request code.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Opens this app's system settings page; 1001 is the request code for the result
        activity.startActivityForResult(
                new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                ).setData(Uri.fromParts("package", activity.getPackageName(), null)),
                1001
        );
    }
}
