package com.garmevia.log

import android.util.Log

/** Writes to android.util.Log when enabled; with false it writes nothing. */
class DefaultLogger(private val enabled: Boolean) : Logger {

    /**
     * All errors go under the one Garmevia tag.
     */
    override fun error(throwable: Throwable) {
        if (enabled) Log.e("Garmevia", throwable.message, throwable)
    }
}
