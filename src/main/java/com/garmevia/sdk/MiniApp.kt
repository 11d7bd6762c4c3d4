package com.garmevia.sdk

/** The payload is the start page's URL. */
class MiniApp(val appId: String, val payload: String)
