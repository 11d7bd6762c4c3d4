package app.storage

/**
 * Keeps the sign-in data of the application.
 */
interface AuthStorage {
    fun clear()
}
