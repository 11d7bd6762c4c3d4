/*
 * Holds a client id and is built only through Builder; skipping setClientId leaves the id empty.
 */
package com.garmevia.sdk

class Config private constructor(val clientId: String = "") {

    class Builder {
        private var clientId = ""

        fun setClientId(clientId: String): Builder {
            this.clientId = clientId
            return this
        }

        fun build(): Config {
            return Config(clientId = clientId)
        }
    }
}
