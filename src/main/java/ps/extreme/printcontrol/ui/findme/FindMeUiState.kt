package ps.extreme.printcontrol.ui.findme

import ps.extreme.printcontrol.data.model.PrintJob
import ps.extreme.printcontrol.data.model.PrinterInfo

/**
 * One snapshot for the whole screen; loading starts true so the first frame shows progress before
 * any jobs arrive.
 */
data class FindMeUiState(
    val loading: Boolean = true,
    val jobs: List<PrintJob> = emptyList(),
    val printers: List<PrinterInfo> = emptyList(),
    val busyId: Long? = null,
    val error: Throwable? = null,
    /** Short confirmation after a successful action. */
    val notice: String? = null,
    /** The job awaiting a printer choice for Release, or null. */
    val pickFor: PrintJob? = null,
    /** The job awaiting a Cancel confirmation, or null. */
    val confirmCancel: PrintJob? = null,
)
