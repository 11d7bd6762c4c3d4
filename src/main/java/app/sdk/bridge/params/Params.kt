/*
 * Plain value holders that JsBridge builds from the page's JSON and hands to the listener.
 */
package app.sdk.bridge.params

class AuthEvent(val message: String, val requiredFields: List<String>?, val logoUrl: String)

class NavigationParams(val url: String)

class ScriptParams(val script: String)

class DialogParams(val title: String, val message: String)

class ToastParams(val message: String)
