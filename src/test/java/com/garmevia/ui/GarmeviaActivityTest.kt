package com.garmevia.ui

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Binder
import android.os.IInterface
import android.os.Looper
import android.support.customtabs.ICustomTabsService
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import app.bridge.JsBridge
import app.dialog.AuthBottomSheet
import com.garmevia.garmevia.R
import com.garmevia.sdk.Garmevia
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GarmeviaActivityTest {

    private val application = RuntimeEnvironment.getApplication()
    private val errors = mutableListOf<Throwable>()
    private var warmedUp = false

    @Before
    fun setUp() {
        // The browser's Custom Tabs service, answering true as a bound browser does.
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICustomTabsService::class.java)) { _, method, _ ->
            if (method.name == "warmup") warmedUp = true
            if (method.returnType == java.lang.Boolean.TYPE) true else null
        } as IInterface
        val binder = object : Binder() {
            override fun queryLocalInterface(descriptor: String) = service
        }
        shadowOf(application).setComponentNameAndServiceForBindService(ComponentName("com.android.chrome", "Tabs"), binder)
        Garmevia.setLogger { errors += it }
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Starts the screen as the host does, for a mini app created with [url] unless it is null. */
    private fun start(appId: String, url: String? = "https://mini.app/$appId"): GarmeviaActivity {
        url?.let { Garmevia.createMiniApp(appId, it) }
        val intent = Intent(application, GarmeviaActivity::class.java).putExtra(GarmeviaActivity.EXTRA_APP_ID, appId)
        return Robolectric.buildActivity(GarmeviaActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun bridge(activity: GarmeviaActivity) = shadowOf(activity.webView).getJavascriptInterface(JsBridge.NAME) as JsBridge

    @Test
    @Suppress("DEPRECATION")
    fun loadsThePageAndRetriesAFailedLoad() {
        val activity = start("load")
        val webView = shadowOf(activity.webView)
        assertEquals("https://mini.app/load", webView.lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.progressView!!.visibility)
        assertTrue(warmedUp)
        webView.webViewClient.onReceivedError(activity.webView, -2, "offline", webView.lastLoadedUrl)
        webView.webViewClient.onPageFinished(activity.webView, webView.lastLoadedUrl)
        assertEquals(View.GONE, activity.progressView!!.visibility)
        assertTrue(activity.loadState.failed)
        assertEquals(View.VISIBLE, activity.errorView!!.visibility)

        activity.findViewById<View>(R.id.retry)!!.performClick()
        assertFalse(activity.loadState.failed)
        assertEquals(View.GONE, activity.errorView!!.visibility)
        assertEquals(View.VISIBLE, activity.progressView!!.visibility)
        assertEquals(1, webView.reloadInvocations)
    }

    @Test
    fun closeFreesTheMiniAppAndFinishes() {
        val activity = start("close")
        activity.findViewById<View>(R.id.close)!!.performClick()
        assertTrue(activity.isFinishing)
        assertNotNull(Garmevia.createMiniApp("close", "https://mini.app/again"))

        val unknown = start("unknown", url = null)
        bridge(unknown).close()
        idle()
        assertTrue(unknown.isFinishing)
    }

    @Test
    fun pageCallsActOnTheScreen() {
        val activity = start("calls")
        val bridge = bridge(activity)
        bridge.showToast("""{"message":"Saved"}""")
        bridge.showDialog("""{"title":"Title","message":"Body"}""")
        bridge.dispatchEvent("""{"name":"ready","detail":{"step":1}}""")
        bridge.navigate("""{"url":"https://site.example/"}""")
        idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Title", dialog.title)
        assertEquals("Body", dialog.message)
        val script = shadowOf(activity.webView).lastEvaluatedJavascript
        assertEquals("""window.dispatchEvent(new CustomEvent("ready", {detail: {"step":1}}));""", script)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://site.example/", intent.dataString)
        assertNotNull(intent.extras!!.getBinder(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun malformedCallsAreLoggedAndIgnored() {
        val bridge = bridge(start("malformed"))
        bridge.showToast("{")
        bridge.showDialog("""{"title":"no message"}""")
        idle()
        assertEquals(2, errors.size)
        assertNull(ShadowToast.getLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun signInSheetShowsTheFieldsAndAnswersThePage() {
        val activity = start("auth")
        bridge(activity).showPage("""{"message":"Sign in","requiredFields":["name","email"],"logoUrl":"file:///logo.png"}""")
        idle()
        val sheet = ShadowDialog.getLatestDialog() as AuthBottomSheet
        assertEquals("Sign in", sheet.findViewById<TextView>(R.id.message)!!.text.toString())
        val label = activity.getString(R.string.garmevia_auth_required_fields_text)
        assertEquals("$label\nname, email", sheet.findViewById<TextView>(R.id.fields)!!.text.toString())
        assertEquals(R.drawable.garmevia_users, shadowOf(sheet.findViewById<ImageView>(R.id.logo)!!.drawable).createdFromResId)
        sheet.findViewById<View>(R.id.ok)!!.performClick()
        assertFalse(sheet.isShowing)
        assertTrue(shadowOf(activity.webView).lastEvaluatedJavascript.contains(GarmeviaActivity.AUTH_OK_EVENT))

        bridge(activity).showPage("""{"message":"Sign in","logoUrl":"file:///logo.png"}""")
        idle()
        val noFields = ShadowDialog.getLatestDialog() as AuthBottomSheet
        assertEquals(View.GONE, noFields.findViewById<View>(R.id.fields)!!.visibility)
        noFields.findViewById<View>(R.id.dismiss_view)!!.performClick()
        assertTrue(shadowOf(activity.webView).lastEvaluatedJavascript.contains(GarmeviaActivity.AUTH_DISMISS_EVENT))
    }

    @Test
    fun loadingOffersToStopAfter30SecondsUnlessHidden() {
        val bridge = bridge(start("loading"))
        bridge.setLoading(true)
        idle()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        bridge.setLoading(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertFalse(loading.isShowing)
        assertSame(loading, ShadowDialog.getLatestDialog())

        bridge.setLoading(true)
        idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertNotSame(loading, prompt)
        assertTrue(prompt.isShowing && loading.isShowing)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(prompt.isShowing || loading.isShowing)
    }
}
