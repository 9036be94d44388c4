/*
 * Holds the home screen state in a StateFlow and fetches the quota on creation and on each
 * refresh. Success replaces the quota, while failure records the error and keeps any earlier
 * quota.
 */
package ps.extreme.printcontrol.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ps.extreme.printcontrol.data.repo.PrintControlRepository

class HomeViewModel(private val repo: PrintControlRepository) : ViewModel() {
    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // The spinner shows only before a first quota arrives, so later refreshes keep the old
            // quota visible while clearing the stale error.
            _state.update { it.copy(loading = it.quota == null, error = null) }
            repo.quota()
                .onSuccess { q -> _state.update { it.copy(loading = false, quota = q, error = null) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e) } }
        }
    }

    fun logout() = repo.signOut()
}
