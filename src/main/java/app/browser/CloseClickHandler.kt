/*
 * Closes the activity when invoked, first reporting the mini app id and current web view URL to
 * the presenter when both are non-null.
 */
package app.browser

import android.view.View
import com.garmevia.ui.GarmeviaActivity

class CloseClickHandler(val activity: GarmeviaActivity) : (View) -> Unit {

    override fun invoke(view: View) {
        // call close event with data parameters
        val appId = activity.miniApp?.appId
        val url = activity.webView?.url

        if (appId != null && url != null) {
            activity.presenter.onClose(appId, url)
        }
        activity.finish()
    }
}
