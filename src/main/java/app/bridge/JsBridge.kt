/*
 * Connects a WebView page to the screen. The page calls these methods, and each one hands its work
 * to a main-looper Handler, so every JsBridgeListener method runs on the main thread. The methods
 * that take JSON parse it inside that posted block. Any JSONException, whether from malformed text
 * or a missing required key, is logged through Garmevia's logger instead of reaching the listener,
 * and it is logged only once the main looper runs the block.
 */
package app.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import app.sdk.bridge.params.*
import com.garmevia.js.params.CustomEvent
import com.garmevia.sdk.Garmevia
import org.json.JSONException
import org.json.JSONObject

/** The page's bridge: objects come as JSON; a malformed one is logged and ignored. */
class JsBridge(private val listener: JsBridgeListener) {

    companion object {
        /**
         * GarmeviaActivity registers the bridge with its WebView under this name.
         */
        const val NAME = "GarmeviaBridge"
    }

    /**
     * Bound to the main looper whatever thread calls the methods, so posted actions always reach
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun showMessage(message: String) = post { listener.showMessage(message) }

    @JavascriptInterface
    fun loadUrl(url: String) = post { listener.loadUrl(url) }

    @JavascriptInterface
    fun evaluateScript(script: String) = post { listener.evaluateScript(script) }

    @JavascriptInterface
    fun showPage(json: String) = call(json) {
        // A missing or non-array "requiredFields" gives null rather than an error. Each element is
        // read with getString.
        val fields = it.optJSONArray("requiredFields")?.let { array -> List(array.length(), array::getString) }
        listener.showPage(AuthEvent(it.getString("message"), fields, it.getString("logoUrl")))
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
        // "detail" is optional: absent gives null, and an object such as {"a":1} becomes its JSON
        // text.
        listener.dispatchEvent(CustomEvent(it.getString("name"), it.opt("detail")?.toString()))
    }

    private fun post(action: () -> Unit) = handler.post(action)

    /**
     * Parsing runs after posting, on the main thread. A bad call therefore only shows up in the
     * log once the looper idles.
     */
    private fun call(json: String, action: (JSONObject) -> Unit) = post {
        try {
            action(JSONObject(json))
        } catch (e: JSONException) {
            Garmevia.getLogger().error(e)
        }
    }
}
