/*
 * Keeps printer-list UI state in a read-only flow and loads it once on creation, then again on
 * each refresh call. A repository success replaces the list. A failure keeps the previous list and
 * only sets the error.
 */
package ps.extreme.printcontrol.ui.printers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ps.extreme.printcontrol.data.repo.PrintControlRepository

/** Loads the printer list and exposes it as UI state. */
class PrintersViewModel(private val repo: PrintControlRepository) : ViewModel() {

    private val _state = MutableStateFlow(PrintersUiState())
    val state: StateFlow<PrintersUiState> = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Show loading only while no printers are held yet, so a refresh keeps the old list on
            // screen, and clear any earlier error.
            _state.update { it.copy(loading = it.printers.isEmpty(), error = null) }
            repo.printers()
                .onSuccess { list -> _state.update { it.copy(loading = false, printers = list, error = null) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e) } }
        }
    }
}
