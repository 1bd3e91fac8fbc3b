package app.services

object SessionCache {

    private var sessionToken: String? = null
    private var sessionKey: String? = null

    fun setSessionKey(value: String?) {
        // The setters and getter stand exactly as written here; values live only in memory and are
        // lost when the process ends.
        sessionToken = value
    }

    fun setSessionToken(value: String?) {
        sessionKey = value
    }

    fun getSessionToken(): String? {
        return sessionKey
    }
}
