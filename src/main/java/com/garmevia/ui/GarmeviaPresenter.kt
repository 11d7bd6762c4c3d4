package com.garmevia.ui

import com.garmevia.sdk.Garmevia

class GarmeviaPresenter {

    /** Frees the closed mini app, so that its id can be created again. */
    fun onClose(appId: String, url: String) {
        // url is not used here; only the id is freed.
        Garmevia.destroy(appId)
    }
}
