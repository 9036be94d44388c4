/*
 * Drives the login screen's state: one StateFlow of LoginUiState, seeded from the SessionStore, is
 * changed by the input handlers and read by the UI. Field edits clear any shown error. submit()
 * checks the required fields, saves the API URL, calls invalidateClient, then runs the repository
 * login in viewModelScope and maps its Result to loading and error text.
 */
package ps.extreme.printcontrol.ui.login

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.data.api.ApiException
import ps.extreme.printcontrol.data.local.SessionStore
import ps.extreme.printcontrol.data.repo.PrintControlRepository
import ps.extreme.printcontrol.ui.util.toUserMessage

class LoginViewModel(
    application: Application,
    private val repo: PrintControlRepository,
    private val session: SessionStore
) : AndroidViewModel(application) {

    private val _state = MutableStateFlow(
        LoginUiState(
            orgCode = session.lastOrgCode,
            identifier = session.lastIdentifier,
            apiUrl = session.apiBaseUrl,
            // Advanced settings start open when a non-default API URL is configured
            showAdvanced = session.apiBaseUrl != "https://cloud.vendor.example/api",
            language = session.language
        )
    )
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    fun onOrg(value: String) = _state.update { it.copy(orgCode = value, error = null) }
    fun onIdentifier(value: String) = _state.update { it.copy(identifier = value, error = null) }
    /**
     * Only digits are kept, capped at twelve, so "12a-34" becomes "1234".
     */
    fun onPin(value: String) = _state.update { it.copy(pin = value.filter(Char::isDigit).take(12), error = null) }
    fun onApiUrl(value: String) = _state.update { it.copy(apiUrl = value, error = null) }
    fun toggleAdvanced() = _state.update { it.copy(showAdvanced = !it.showAdvanced) }

    /**
     * The code is stored in the session, mirrored in state and applied app-wide through
     * AppCompatDelegate, which may recreate running activities.
     */
    fun setLanguage(code: String) {
        session.language = code
        _state.update { it.copy(language = code) }
        AppCompatDelegate.setApplicationLocales(
            LocaleListCompat.forLanguageTags(code)
        )
    }

    fun submit() {
        val cur = _state.value
        val ctx = getApplication<Application>()
        // A blank field stops here with a message, without saving the URL or touching the
        // repository.
        if (cur.orgCode.isBlank() || cur.identifier.isBlank() || cur.pin.isBlank()) {
            _state.update { it.copy(error = ctx.getString(R.string.login_required)) }
            return
        }
        // The URL is saved and invalidateClient called before login is launched, so the URL stays
        // saved even if login then fails.
        session.apiBaseUrl = cur.apiUrl
        repo.invalidateClient()
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            // On success only the PIN is cleared, leaving the org code and identifier filled in.
            repo.login(cur.orgCode, cur.identifier, cur.pin)
                .onSuccess { _state.update { it.copy(loading = false, pin = "") } }
                .onFailure { err ->
                    _state.update {
                        it.copy(
                            loading = false,
                            error = when ((err as? ApiException)?.kind) {
                                ApiException.Kind.UNAUTHORIZED -> ctx.getString(R.string.login_failed)
                                ApiException.Kind.RATE_LIMIT -> ctx.getString(R.string.login_rate_limited)
                                else -> err.toUserMessage(ctx)
                            }
                        )
                    }
                }
        }
    }
}
