package com.garmevia.js.params

/** The detail is JSON text, null for none. */
class CustomEvent(val name: String, val detail: String?)
