/*
 * Keeps the held-jobs screen state in one StateFlow and changes it only through copy updates.
 * refresh loads held jobs and printers at creation and on demand. askRelease and askCancel open a
 * dialog. release and cancel close that dialog, mark the job busy, and call the repository. On
 * success they drop the job from the list and set a notice; on failure they store the error.
 */
package ps.extreme.printcontrol.ui.findme

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ps.extreme.printcontrol.data.model.PrintJob
import ps.extreme.printcontrol.data.repo.PrintControlRepository

class FindMeViewModel(private val repo: PrintControlRepository) : ViewModel() {

    private val _state = MutableStateFlow(FindMeUiState())
    val state: StateFlow<FindMeUiState> = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // The spinner shows only when no jobs are listed yet, so a refresh keeps any jobs
            // already on screen visible.
            _state.update { it.copy(loading = it.jobs.isEmpty(), error = null) }
            val held = repo.heldJobs()
            // Printers are fetched after held jobs finish. A printer failure keeps the previous
            // printer list and sets no error; only a held-jobs failure fills error.
            val printers = repo.printers()
            held
                .onSuccess { list ->
                    _state.update {
                        it.copy(loading = false, jobs = list,
                            printers = printers.getOrDefault(it.printers), error = null)
                    }
                }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e) } }
        }
    }

    fun askRelease(job: PrintJob) = _state.update { it.copy(pickFor = job, notice = null) }
    fun askCancel(job: PrintJob)  = _state.update { it.copy(confirmCancel = job, notice = null) }
    fun dismissDialogs()          = _state.update { it.copy(pickFor = null, confirmCancel = null) }
    fun consumeNotice()           = _state.update { it.copy(notice = null) }

    fun release(jobId: Long, printerName: String?, releasedMessage: String) {
        viewModelScope.launch {
            // busyId holds a single id, so a second action started meanwhile replaces it, and
            // whichever finishes first clears it to null.
            _state.update { it.copy(busyId = jobId, pickFor = null, error = null) }
            repo.releaseHeldJob(jobId, printerName)
                .onSuccess {
                    _state.update { s ->
                        s.copy(busyId = null, jobs = s.jobs.filterNot { it.id == jobId },
                            notice = releasedMessage)
                    }
                }
                .onFailure { e -> _state.update { it.copy(busyId = null, error = e) } }
        }
    }

    fun cancel(jobId: Long, cancelledMessage: String) {
        viewModelScope.launch {
            _state.update { it.copy(busyId = jobId, confirmCancel = null, error = null) }
            repo.cancelHeldJob(jobId)
                .onSuccess {
                    _state.update { s ->
                        s.copy(busyId = null, jobs = s.jobs.filterNot { it.id == jobId },
                            notice = cancelledMessage)
                    }
                }
                .onFailure { e -> _state.update { it.copy(busyId = null, error = e) } }
        }
    }
}
