/*
 * Dismisses the dialog stored in a DialogHolder when a dialog button is clicked; the which
 * argument is ignored, so every button acts alike.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final DialogHolder holder;

    public DismissClickListener(DialogHolder holder) {
        this.holder = holder;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        holder.dialog.dismiss();
    }
}
