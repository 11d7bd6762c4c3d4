/*
 * Storage of sign-in data that can be wiped as a whole.
 */
package app.storage

interface AuthStorage {
    fun clear()
}
