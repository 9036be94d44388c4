/*
 * Drives the account screen. It starts from values already in the session and then refreshes the
 * profile from the server once. It also tracks edits to the server URL, persists URL and language
 * choices, and manages the sign-out confirmation. Each change copies the immutable state through
 * update, and the UI only reads the exposed flow.
 */
package ps.extreme.printcontrol.ui.account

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
import ps.extreme.printcontrol.data.local.SessionStore
import ps.extreme.printcontrol.data.repo.PrintControlRepository
import ps.extreme.printcontrol.ui.util.toUserMessage

class AccountViewModel(
    application: Application,
    private val repo: PrintControlRepository,
    private val session: SessionStore
) : AndroidViewModel(application) {

    /**
     * Seeding from the session lets the screen show the cached profile before me() returns.
     */
    private val _state = MutableStateFlow(
        AccountUiState(
            profile = session.user,
            language = session.language,
            apiUrl = session.apiBaseUrl
        )
    )
    val state: StateFlow<AccountUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // A failure keeps the seeded profile and stores only a readable error. A success
            // replaces the profile and clears any earlier error.
            repo.me().fold(
                onSuccess = { me -> _state.update { it.copy(profile = me.asProfile(), error = null) } },
                onFailure = { e -> _state.update { it.copy(error = e.toUserMessage(getApplication<Application>())) } }
            )
        }
    }

    /**
     * This only edits state; nothing is persisted until saveApiUrl.
     */
    fun onApiUrl(value: String) = _state.update { it.copy(apiUrl = value) }

    fun saveApiUrl() {
        // This stores whatever text is currently in state, without checking it here.
        session.apiBaseUrl = _state.value.apiUrl
        // This runs after the write, so the client is dropped only once the new URL is stored.
        repo.invalidateClient()
        // The notice stays in state until consumeNotice clears it.
        _state.update { it.copy(notice = getApplication<Application>().getString(R.string.account_url_saved)) }
    }

    /**
     * Apply and persist the app language via
     * [AppCompatDelegate.setApplicationLocales].
     */
    fun setLanguage(code: String) {
        session.language = code
        _state.update { it.copy(language = code) }
        // A single tag such as "ar" gives a one-entry locale list.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(code))
    }

    fun askSignOut() = _state.update { it.copy(confirmSignOut = true) }
    fun dismissSignOut() = _state.update { it.copy(confirmSignOut = false) }
    fun consumeNotice() = _state.update { it.copy(notice = null) }

    fun signOut() {
        repo.signOut()
        // The dialog flag is cleared after the repository sign-out call.
        _state.update { it.copy(confirmSignOut = false) }
    }
}
