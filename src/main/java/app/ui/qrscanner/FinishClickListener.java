/*
 * Dialog button handler that finishes the given QRScannerActivity whichever button is pressed,
 * ending that screen.
 */
package app.ui.qrscanner;

import android.content.DialogInterface;

import com.garmevia.ui.qrscanner.QRScannerActivity;

public final class FinishClickListener implements DialogInterface.OnClickListener {
    public final QRScannerActivity activity;

    public FinishClickListener(QRScannerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
