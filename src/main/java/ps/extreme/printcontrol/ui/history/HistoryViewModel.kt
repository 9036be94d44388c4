/*
 * Loads print jobs from the repository page by page into one state flow for the UI to observe.
 * Creating the model runs refresh, which reloads page one and replaces the list. loadMore fetches
 * the page after the current one and appends it. Each result or failure is merged into state
 * through update.
 */
package ps.extreme.printcontrol.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ps.extreme.printcontrol.data.repo.PrintControlRepository

class HistoryViewModel(private val repo: PrintControlRepository) : ViewModel() {

    private val _state = MutableStateFlow(HistoryUiState())
    val state = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            repo.jobs(page = 1).fold(
                onSuccess = { res ->
                    _state.update {
                        // Pages is clamped to at least 1, so a response reporting 0 pages still
                        // leaves page 1 >= pages 1 and loadMore stops.
                        it.copy(loading = false, jobs = res.jobs, page = res.page,
                            pages = res.pages.coerceAtLeast(1), total = res.total, error = null)
                    }
                },
                onFailure = { e -> _state.update { it.copy(loading = false, error = e) } },
            )
        }
    }

    fun loadMore() {
        val s = _state.value
        // Skips while a next-page load is running or the last page is reached, e.g. page 3 of 3.
        if (s.loadingMore || s.page >= s.pages) return
        viewModelScope.launch {
            _state.update { it.copy(loadingMore = true) }
            repo.jobs(page = s.page + 1).fold(
                onSuccess = { res ->
                    _state.update {
                        it.copy(loadingMore = false, jobs = it.jobs + res.jobs,
                            page = res.page, pages = res.pages.coerceAtLeast(1), total = res.total)
                    }
                },
                onFailure = { e -> _state.update { it.copy(loadingMore = false, error = e) } },
            )
        }
    }
}
