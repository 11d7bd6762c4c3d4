package com.garmevia.js.params

/**
 * A DOM CustomEvent for the page; detail is JSON text, null for none.
 */
class CustomEvent(val name: String, val detail: String?)
