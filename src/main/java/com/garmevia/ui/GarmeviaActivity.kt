/*
 * Hosts a mini app's page in a WebView and carries out the page's requests. onCreate looks up the
 * MiniApp by the id in the intent and loads its payload URL. Before that, it registers a JsBridge
 * with this activity as listener, so the page's calls arrive here on the main thread. A
 * WebViewClient hides the progress view when a page finishes and, on an error, sets
 * loadState.failed and shows the error view. Answers to the page, such as the sign-in sheet's
 * result, go back as DOM CustomEvents written as script and run through evaluateScript.
 */
package com.garmevia.ui

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import app.bridge.JsBridge
import app.bridge.JsBridgeListener
import app.browser.CloseClickHandler
import app.browser.CustomTabsBinder
import app.browser.RetryClickListener
import app.dialog.AuthBottomSheet
import app.dialog.FunctionClickListener
import app.dialog.LoadingDialog
import app.sdk.bridge.params.*
import com.garmevia.garmevia.R
import com.garmevia.js.params.CustomEvent
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import org.json.JSONObject

/** The mini app's screen, started with its id under [EXTRA_APP_ID]. */
class GarmeviaActivity : Activity(), JsBridgeListener {

    companion object {
        const val EXTRA_APP_ID = "com.garmevia.APP_ID"
        /**
         * Event names sent to the page when the sign-in sheet is confirmed or dismissed.
         */
        const val AUTH_OK_EVENT = "garmevia:auth:ok"
        const val AUTH_DISMISS_EVENT = "garmevia:auth:dismiss"
    }

    /**
     * Records that a load failed. onReceivedError sets it; the tests show that a retry click
     * clears it again.
     */
    class LoadState {
        @JvmField var failed = false
    }

    /**
     * Stays null when no mini app is found for the intent's id, and then no page is loaded.
     */
    @JvmField var miniApp: MiniApp? = null
    @JvmField var webView: WebView? = null
    @JvmField var errorView: View? = null
    @JvmField var progressView: View? = null
    @JvmField val loadState = LoadState()
    @JvmField val presenter = GarmeviaPresenter()

    private lateinit var customTabsBinder: CustomTabsBinder
    /**
     * Built on the first setLoading call and reused afterwards.
     */
    private val loadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity)
        // apply returns the view itself, so errorView holds it, or null when the layout lacks it.
        errorView = findViewById<View>(R.id.error_view)?.apply { setOnClickListener(RetryClickListener(this@GarmeviaActivity)) }
        progressView = findViewById(R.id.progress)
        findViewById<View>(R.id.close)?.setOnClickListener(FunctionClickListener(CloseClickHandler(this)))
        customTabsBinder = CustomTabsBinder(this)

        // The layout must contain web_view; otherwise this throws.
        val webView = findViewById<WebView>(R.id.web_view)!!
        this.webView = webView
        webView.settings.javaScriptEnabled = true
        // Registered before the loadUrl below, because injected objects only appear to pages
        // loaded after registration.
        webView.addJavascriptInterface(JsBridge(this), JsBridge.NAME)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Runs after errors too, so a failed load ends with the progress hidden and the
                // error view shown.
                progressView?.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                loadState.failed = true
                errorView?.visibility = View.VISIBLE
            }
        }
        // A missing extra is looked up as an empty id.
        miniApp = Garmevia.getMiniApp(intent.getStringExtra(EXTRA_APP_ID).orEmpty())
        miniApp?.let { webView.loadUrl(it.payload) }
    }

    override fun showMessage(message: String) {
        AlertDialog.Builder(this).setMessage(message).show()
    }

    override fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    override fun evaluateScript(script: String) {
        webView?.evaluateJavascript(script, null)
    }

    override fun showPage(authEvent: AuthEvent) {
        val sheet = AuthBottomSheet(authEvent.logoUrl, authEvent, this)
        // Both listeners dismiss the sheet first and then send a detail-less event, which
        // dispatchEvent writes as detail: null.
        sheet.onOkListener = { sheet.dismiss(); dispatchEvent(CustomEvent(AUTH_OK_EVENT, null)) }
        sheet.onDismissListener = { sheet.dismiss(); dispatchEvent(CustomEvent(AUTH_DISMISS_EVENT, null)) }
        sheet.show()
    }

    override fun navigate(navigationParams: NavigationParams) {
        // The session comes from the binder created in onCreate, which is why this must run after
        // onCreate.
        CustomTabsIntent.Builder(customTabsBinder.session).build().launchUrl(this, Uri.parse(navigationParams.url))
    }

    override fun runScript(scriptParams: ScriptParams) {
        // Shares the evaluateScript path with raw scripts, so both run through the WebView's
        // evaluateJavascript.
        evaluateScript(scriptParams.script)
    }

    override fun showDialog(dialogParams: DialogParams) {
        AlertDialog.Builder(this).setTitle(dialogParams.title).setMessage(dialogParams.message).show()
    }

    override fun showToast(toastParams: ToastParams) {
        Toast.makeText(this, toastParams.message, Toast.LENGTH_SHORT).show()
    }

    override fun setLoading(loading: Boolean) {
        if (loading) loadingDialog.show() else loadingDialog.dismiss()
    }

    override fun close() {
        // Goes through the close button's own click handler, so closing from the page and tapping
        // the button behave alike. Without that view, nothing happens.
        findViewById<View>(R.id.close)?.performClick()
    }

    override fun dispatchEvent(customEvent: CustomEvent) {
        // Quoting makes the name a JS string literal. The detail is inserted raw as JSON text. For
        // example, name go with detail {"a":1} gives window.dispatchEvent(new CustomEvent("go",
        // {detail: {"a":1}}));
        val name = JSONObject.quote(customEvent.name)
        evaluateScript("window.dispatchEvent(new CustomEvent($name, {detail: ${customEvent.detail}}));")
    }
}
