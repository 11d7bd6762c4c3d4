/*
 * Shows a non-cancelable loading dialog with a transparent background. Each show starts a
 * 30-second timer, and if the timer is not cancelled it opens a second non-cancelable message
 * dialog whose OK button uses DismissClickListener.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import com.garmevia.garmevia.R

class LoadingDialog(context: Context) : AlertDialog(context) {

    private var timer: CountDownTimer? = null
    private val dialog by lazy {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage(R.string.garmevia_stop_loading_dialog_msg)
            .setPositiveButton(android.R.string.ok, DismissClickListener(DialogHolder(this@LoadingDialog)))
            .create()
    }

    init {
        setCancelable(false)
        setView(LayoutInflater.from(context).inflate(R.layout.garmevia_loading_dialog, null))
        window?.decorView?.setBackgroundResource(android.R.color.transparent)
    }

    override fun show() {
        super.show()
        // Cancels any earlier timer so that repeated show calls leave only one countdown running.
        timer?.cancel()
        timer = object : CountDownTimer(30000, 1000) {
            override fun onFinish() {
                dialog.show()
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
        timer?.start()
    }

    override fun dismiss() {
        timer?.cancel()
        // Accessing the lazy dialog here creates it if it was never shown.
        dialog.dismiss()
        super.dismiss()
    }
}
