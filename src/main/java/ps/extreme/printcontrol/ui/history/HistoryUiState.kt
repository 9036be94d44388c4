/*
 * Holds the print-job history screen state: first-load and next-page flags, accumulated jobs,
 * paging counters and last error.
 */
package ps.extreme.printcontrol.ui.history

import ps.extreme.printcontrol.data.model.PrintJob

data class HistoryUiState(
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val jobs: List<PrintJob> = emptyList(),
    val page: Int = 1,
    val pages: Int = 1,
    val total: Int = 0,
    val error: Throwable? = null,
)
