/*
 * Immutable login form state: the entered credentials, API endpoint, advanced-panel toggle and
 * language, plus loading and error message.
 */
package ps.extreme.printcontrol.ui.login

data class LoginUiState(
    val orgCode: String = "",
    val identifier: String = "",
    val pin: String = "",
    val apiUrl: String = "https://service.vendor.example/api",
    val showAdvanced: Boolean = false,
    val language: String = "ar",
    val loading: Boolean = false,
    val error: String? = null,
)
