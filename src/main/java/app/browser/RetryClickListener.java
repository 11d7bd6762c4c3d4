/*
 * Retry handler for a GarmeviaActivity: it clears the failed load state, hides the error view,
 * shows the progress view and reloads the web view.
 */
package app.browser;

import android.view.View;
import android.webkit.WebView;

import com.garmevia.ui.GarmeviaActivity;

public final class RetryClickListener implements View.OnClickListener {
    public final GarmeviaActivity activity;

    public RetryClickListener(GarmeviaActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        activity.loadState.failed = false;
        // Each view is null-checked on its own, so a missing view skips only its step.
        if (activity.errorView != null) {
            activity.errorView.setVisibility(View.GONE);
        }
        if (activity.progressView != null) {
            activity.progressView.setVisibility(View.VISIBLE);
        }
        if (activity.webView != null) {
            activity.webView.reload();
        }
    }
}
