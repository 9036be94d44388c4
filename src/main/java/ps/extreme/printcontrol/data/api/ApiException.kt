package ps.extreme.printcontrol.data.api

/**
 * A failed API call, classified by [kind]; [code] is the HTTP status where there is one.
 */
class ApiException(
    val kind: Kind,
    val code: Int? = null,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause) {
    enum class Kind { UNAUTHORIZED, RATE_LIMIT, TIMEOUT, SSL, NETWORK, HTTP, UNKNOWN }
}
