/*
 * Tests Garmevia's static configuration. Config and logger hold defaults until they are set, and
 * the setters can be chained. Logout empties the sign-in preferences file.
 */
package com.garmevia.sdk

import android.content.Context
import com.garmevia.log.DefaultLogger
import com.garmevia.log.Logger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plain JVM: its Garmevia is apart from Robolectric's, so it starts with the defaults. */
class GarmeviaDefaultsTest {

    @Test
    fun configAndLoggerAreTheDefaultsUntilSet() {
        assertEquals("", Garmevia.getConfig().clientId)
        assertTrue(Garmevia.getLogger() is DefaultLogger)
        // Setting a new config and logger must replace the defaults by identity, not by equality.
        val config = Config.Builder().setClientId("client").build()
        val logger = Logger { }
        // setConfig returns Garmevia, so setLogger can be chained onto it.
        Garmevia.setConfig(config).setLogger(logger)
        assertSame(config, Garmevia.getConfig())
        assertSame(logger, Garmevia.getLogger())
    }
}

@RunWith(RobolectricTestRunner::class)
class GarmeviaTest {

    @Test
    fun logoutClearsTheStoredSignInData() {
        val application = RuntimeEnvironment.getApplication()
        // The same preferences file name that ApplicationAuthStorage uses.
        val preferences = application.getSharedPreferences("garmevia_auth", Context.MODE_PRIVATE)
        // commit writes synchronously, so the value is stored before logout runs.
        preferences.edit().putString("token", "secret").commit()
        Garmevia.init(application).logout()
        // The whole file is emptied, not only the key written above.
        assertTrue(preferences.all.isEmpty())
    }
}
