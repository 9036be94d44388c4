package ps.extreme.printcontrol.data.model

import kotlinx.serialization.Serializable

/**
 * Represents the per-printer quota account.
 */
@Serializable
data class QuotaAccount(
    val printerName: String? = null,
    val pageCount: Int = 0,
    val pcPageCount: Int = 0,
    val pageLimit: Int = 0,
    val isBlocked: Boolean = false
)
