/*
 * Binds to the custom tabs service of a fixed browser package as soon as it is constructed. Once
 * the connection callback runs, it warms up the browser and opens a session. Callers read session,
 * which stays null until that asynchronous callback has run.
 */
package app.browser

import android.content.ComponentName
import android.content.Context
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

/**
 * Binds android service <androidx.browser.customtabs.CustomTabsService />
 * of the browser; once connected, the browser is warmed up
 * and a new session is created.
 */
class CustomTabsBinder(private val context: Context) {

    private val browserPackage = "com.android.chrome"

    private var client: CustomTabsClient? = null
    /**
     * Disconnection clears only client, so a session created earlier stays assigned.
     */
    var session: CustomTabsSession? = null

    init {
        bindService()
    }

    private fun bindService() {
        CustomTabsClient.bindCustomTabsService(context, browserPackage,
            object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(
                    name: ComponentName,
                    customTabsClient: CustomTabsClient
                ) {
                    client = customTabsClient
                    customTabsClient.warmup(0L)
                    // Uses client, which was set on the line above.
                    session = client?.newSession(null)
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    client = null
                }
            })
    }

}
