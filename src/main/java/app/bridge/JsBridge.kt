package app.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import app.sdk.bridge.params.AuthEvent
import app.sdk.bridge.params.DialogParams
import app.sdk.bridge.params.NavigationParams
import app.sdk.bridge.params.ScriptParams
import app.sdk.bridge.params.ToastParams
import com.garmevia.js.params.CustomEvent
import com.garmevia.sdk.Garmevia
import org.json.JSONException
import org.json.JSONObject

/**
 * The web bridge, added to the mini app's WebView under [NAME]: the page passes strings as they are
 * and object parameters as JSON text. Each call reaches the listener on the UI thread; one whose JSON
 * is malformed or lacks a field is logged and ignored.
 */
class JsBridge(private val listener: JsBridgeListener) {

    companion object {
        const val NAME = "GarmeviaBridge"
    }

    private val handler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun showMessage(message: String) = post { listener.showMessage(message) }

    @JavascriptInterface
    fun loadUrl(url: String) = post { listener.loadUrl(url) }

    @JavascriptInterface
    fun evaluateScript(script: String) = post { listener.evaluateScript(script) }

    @JavascriptInterface
    fun showPage(json: String) = call(json) {
        val fields = it.optJSONArray("requiredFields")
        val requiredFields = fields?.let { List(fields.length()) { i -> fields.getString(i) } }
        listener.showPage(AuthEvent(it.getString("message"), requiredFields, it.getString("logoUrl")))
    }

    @JavascriptInterface
    fun navigate(json: String) = call(json) { listener.navigate(NavigationParams(it.getString("url"))) }

    @JavascriptInterface
    fun runScript(json: String) = call(json) { listener.runScript(ScriptParams(it.getString("script"))) }

    @JavascriptInterface
    fun showDialog(json: String) = call(json) {
        listener.showDialog(DialogParams(it.getString("title"), it.getString("message")))
    }

    @JavascriptInterface
    fun showToast(json: String) = call(json) { listener.showToast(ToastParams(it.getString("message"))) }

    @JavascriptInterface
    fun setLoading(loading: Boolean) = post { listener.setLoading(loading) }

    @JavascriptInterface
    fun close() = post { listener.close() }

    @JavascriptInterface
    fun dispatchEvent(json: String) = call(json) {
        listener.dispatchEvent(CustomEvent(it.getString("name"), it.opt("detail")?.toString()))
    }

    private fun post(action: () -> Unit) {
        handler.post(action)
    }

    private fun call(json: String, action: (JSONObject) -> Unit) = post {
        try {
            action(JSONObject(json))
        } catch (e: JSONException) {
            Garmevia.getLogger().error(e)
        }
    }
}
