package app.storage

import android.app.Application
import android.content.Context

/** Keeps the sign-in data in the application's SharedPreferences. */
class ApplicationAuthStorage(application: Application) : AuthStorage {

    /**
     * Tests read this file name directly, so they must change with it.
     */
    private val preferences = application.getSharedPreferences("garmevia_auth", Context.MODE_PRIVATE)

    override fun clear() {
        preferences.edit().clear().apply()
    }
}
