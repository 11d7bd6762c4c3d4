/*
 * Drives GarmeviaActivity under Robolectric the way a page would, through the JsBridge registered
 * on its WebView. The bridge posts to the main looper, so each test idles the looper before
 * asserting. setUp swaps Garmevia's logger for one that collects errors, and binds a fake service
 * so Custom Tabs binding has something to talk to.
 */
package com.garmevia.ui

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.bridge.JsBridge
import com.garmevia.garmevia.R
import com.garmevia.sdk.Garmevia
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GarmeviaActivityTest {

    /**
     * Collects everything logged: malformed bridge JSON and a refused duplicate mini-app id.
     */
    private val errors = mutableListOf<Throwable>()
    /**
     * Latches to true once any transaction with code 2 reaches the fake service.
     */
    private var warmedUp = false

    @Before
    fun setUp() {
        // Fake browser: call 2 is ICustomTabsService's warmup.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ComponentName("b", "b"), object : Binder() {
            // Returns true for every transaction, so the binder accepts all calls.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = true.also { warmedUp = warmedUp || code == 2 }
        })
        // The logger is static on Garmevia, so it is set again before each test.
        Garmevia.setLogger { errors += it }
    }

    /** Starts the screen as the host does, for a new mini app. */
    private fun start(appId: String): GarmeviaActivity {
        Garmevia.createMiniApp(appId, "https://$appId/")
        val intent = Intent().putExtra(GarmeviaActivity.EXTRA_APP_ID, appId)
        // setup drives the activity to resumed, then idle runs whatever onCreate posted.
        return Robolectric.buildActivity(GarmeviaActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * With 0 seconds, this runs only the tasks already due. A larger value advances the clock, for
     * example past the 30-second loading prompt.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Returns the same bridge object the activity registered, so its calls reach the real
     * listener.
     */
    private fun bridge(activity: GarmeviaActivity) = shadowOf(activity.webView).getJavascriptInterface(JsBridge.NAME) as JsBridge

    @Test
    fun loadsThePageAndRetriesAFailedLoad() {
        val activity = start("load")
        val webView = shadowOf(activity.webView)
        assertEquals("https://load/", webView.lastLoadedUrl)
        assertTrue(warmedUp && activity.progressView!!.isShown)
        // An error followed by a finish must leave the error view shown and the progress hidden.
        webView.webViewClient.onReceivedError(activity.webView, -2, "offline", webView.lastLoadedUrl)
        webView.webViewClient.onPageFinished(activity.webView, webView.lastLoadedUrl)
        assertTrue(activity.loadState.failed && activity.errorView!!.isShown && !activity.progressView!!.isShown)

        // The retry click must clear failed, swap the views back and reload exactly once.
        activity.findViewById<View>(R.id.error_view)!!.performClick()
        assertTrue(!activity.loadState.failed && !activity.errorView!!.isShown && activity.progressView!!.isShown)
        assertEquals(1, webView.reloadInvocations)
    }

    @Test
    fun repeatedIdIsRefusedUntilTheScreenCloses() {
        val activity = start("close")
        assertSame(activity.miniApp, Garmevia.getMiniApp("close"))
        // A second mini app with a live id is refused with null and one logged error.
        assertNull(Garmevia.createMiniApp("close", ""))
        assertEquals(1, errors.size)
        // Closing from the page must finish the activity and free the id, after which it can be
        // created again.
        bridge(activity).close()
        idle()
        assertTrue(activity.isFinishing)
        assertNotNull(Garmevia.createMiniApp("close", "https://again/"))
    }

    @Test
    fun pageCallsActOnTheScreenAndMalformedOnesAreLogged() {
        val activity = start("calls")
        val bridge = bridge(activity)
        // "{" is malformed, and the dialog call lacks "message". Both are logged and neither shows
        // anything.
        bridge.showToast("{")
        bridge.showDialog("""{"title":"T"}""")
        idle()
        assertEquals(2, errors.size)
        assertNull(ShadowToast.getLatestToast() ?: ShadowDialog.getLatestDialog())

        bridge.showToast("""{"message":"Hi"}""")
        bridge.showDialog("""{"title":"T","message":"M"}""")
        // The detail object is expected word for word in the evaluated script below.
        bridge.dispatchEvent("""{"name":"go","detail":{"a":1}}""")
        bridge.navigate("""{"url":"https://site/"}""")
        idle()
        assertEquals("Hi", ShadowToast.getTextOfLatestToast())
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("T" to "M", dialog.title to dialog.message)
        assertEquals("""window.dispatchEvent(new CustomEvent("go", {detail: {"a":1}}));""", shadowOf(activity.webView).lastEvaluatedJavascript)
        // navigate launches a view intent for the URL through Custom Tabs.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://site/", intent.action to intent.dataString)
    }

    @Test
    fun signInSheetShowsTheFieldsAndAnswersThePage() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = start("auth")
        bridge(activity).showPage("""{"message":"Hi","requiredFields":["name","email"],"logoUrl":"file:///a"}""")
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Hi", sheet.findViewById<TextView>(R.id.message)!!.text.toString())
        val label = activity.getString(R.string.garmevia_auth_required_fields_text)
        // The label, a newline, then the fields joined with ", ".
        assertEquals("$label\nname, email", sheet.findViewById<TextView>(R.id.fields)!!.text.toString())
        val logo = sheet.findViewById<ImageView>(R.id.logo)!!.drawable
        assertEquals(R.drawable.garmevia_users, shadowOf(logo).createdFromResId)
        sheet.findViewById<View>(R.id.ok)!!.performClick()
        // OK must close the sheet and send the auth-ok event to the page.
        assertTrue(!sheet.isShowing && shadowOf(activity.webView).lastEvaluatedJavascript.contains(GarmeviaActivity.AUTH_OK_EVENT))

        // Without requiredFields, the fields view is hidden.
        bridge(activity).showPage("""{"message":"Hi","logoUrl":"file:///a"}""")
        idle()
        assertFalse(ShadowDialog.getLatestDialog().findViewById<View>(R.id.fields)!!.isShown)
    }

    /**
     * After 30 seconds of loading, a separate prompt appears over the loading dialog. Its positive
     * button closes both.
     */
    @Test
    fun loadingOffersToStopAfter30Seconds() {
        val bridge = bridge(start("loading"))
        bridge.setLoading(true)
        idle()
        val loading = ShadowDialog.getLatestDialog()
        idle(30)
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(prompt != loading && prompt.isShowing && loading.isShowing)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(prompt.isShowing || loading.isShowing)
    }
}
