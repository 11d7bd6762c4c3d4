package com.garmevia.sdk

import android.app.Application
import com.garmevia.log.DefaultLogger
import com.garmevia.log.Logger
import app.storage.ApplicationAuthStorage
import app.storage.AuthStorage
import java.util.HashMap

/**
 * This is the main singleton class
 * At first Garmevia.SDK must be initialized
 * via [Garmevia.init] method
 */
object Garmevia {

    /**
     * Defaults to a config with an empty client id until setConfig replaces it.
     */
    private var _config: Config = Config.Builder().build()
    /**
     * The default logger is created with false until setLogger replaces it.
     */
    private var _logger: Logger = DefaultLogger(false)
    /**
     * Stays uninitialized until init runs; logout before init throws.
     */
    internal lateinit var storage: AuthStorage
    private val miniApps = HashMap<String, MiniApp>()

    /**
     * Application instance must be provided
     */
    fun init(application: Application): Garmevia {
        storage = ApplicationAuthStorage(application)
        return this
    }

    fun getConfig() = _config

    /**
     * Method for config changing
     */
    fun setConfig(config: Config): Garmevia {
        this._config = config
        return this
    }

    fun getLogger() = _logger

    /**
     * Method for logger changing, can be specified specific Logger for debug or release version
     */
    fun setLogger(logger: Logger): Garmevia {
        this._logger = logger
        return this
    }

    /**
     * Method that allows to create new mini app
     */
    fun createMiniApp(
        appId: String,
        payload: String,
    ): MiniApp? {
        // Only one mini app per id may exist at a time; a duplicate request is logged and returns
        // null instead of replacing the existing one.
        if (miniApps.containsKey(appId)) {
            getLogger().error(Throwable("MiniApp with id = $appId was already created"))
            return null
        }
        val miniApp = MiniApp(appId, payload)
        miniApps[appId] = miniApp
        return miniApp
    }

    /**
     * Method that allows to retrieve current miniApp
     */
    fun getMiniApp(appId: String): MiniApp? {
        return miniApps[appId]
    }

    fun logout() {
        storage.clear()
    }

    /** ------------------------------------------------------------------------------------------
     * mini app internal methods:
     */

    internal fun destroy(appId: String) {
        // Frees the id, so createMiniApp can build a new mini app with it again.
        miniApps.remove(appId)
    }
}
