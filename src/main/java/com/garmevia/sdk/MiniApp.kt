package com.garmevia.sdk

/**
 * A mini app: its id and its payload, the start page's URL.
 */
class MiniApp(val appId: String, val payload: String)
