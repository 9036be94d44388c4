/*
 * State for sending a file: the picked file, printers and sites to choose from, chosen printer and
 * site, print options, upload progress and messages.
 */
package ps.extreme.printcontrol.ui.send

import ps.extreme.printcontrol.data.model.PrinterInfo
import ps.extreme.printcontrol.data.model.SiteInfo

data class SendUiState(
    val file: PickedFile? = null,
    val printers: List<PrinterInfo> = emptyList(),
    val sites: List<SiteInfo> = emptyList(),
    val printerName: String? = null,
    val siteId: String? = null,
    val color: Boolean = false,
    val duplex: Boolean = false,
    val uploading: Boolean = false,
    val progress: Int = 0,
    val error: String? = null,
    val success: String? = null,
)
