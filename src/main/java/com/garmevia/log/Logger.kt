/*
 * A single-method logger, so a lambda can stand in for it.
 */
package com.garmevia.log

fun interface Logger {
    fun error(throwable: Throwable)
}
