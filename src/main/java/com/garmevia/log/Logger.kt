package com.garmevia.log

/**
 * Receives the SDK's errors; set through Garmevia.setLogger.
 */
fun interface Logger {
    fun error(throwable: Throwable)
}
