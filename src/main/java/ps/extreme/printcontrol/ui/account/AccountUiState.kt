package ps.extreme.printcontrol.ui.account

import ps.extreme.printcontrol.data.model.UserProfile

/**
 * These defaults are placeholders; AccountViewModel seeds language and apiUrl from the session.
 */
data class AccountUiState(
    val profile: UserProfile? = null,
    val language: String = "ar",
    val apiUrl: String = "https://print.example/api",
    /** Transient confirmation shown after saving the server URL. */
    val notice: String? = null,
    /** Last account-load error. */
    val error: String? = null,
    val confirmSignOut: Boolean = false
)
