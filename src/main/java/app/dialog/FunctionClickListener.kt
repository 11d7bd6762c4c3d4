/*
 * Adapts a function taking a View into a View.OnClickListener that forwards each click.
 */
package app.dialog

import android.view.View

/**
 * Custom [View.OnClickListener] with callback
 */
internal class FunctionClickListener(
    private val callback: (view: View) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        callback(view)
    }
}
