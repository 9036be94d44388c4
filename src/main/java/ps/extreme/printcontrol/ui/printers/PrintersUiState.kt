/*
 * Printers screen state, which starts out loading with no printers and no error.
 */
package ps.extreme.printcontrol.ui.printers

import ps.extreme.printcontrol.data.model.PrinterInfo

data class PrintersUiState(
    val loading: Boolean = true,
    val printers: List<PrinterInfo> = emptyList(),
    val error: Throwable? = null,
)
