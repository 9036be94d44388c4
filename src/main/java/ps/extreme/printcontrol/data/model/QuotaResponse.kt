/*
 * Carries page counts, block and unlimited flags, a list of QuotaAccount and a period end as one
 * serializable value.
 */
package ps.extreme.printcontrol.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a key yields null, zero, false or an
 * empty list.
 */
@Serializable
data class QuotaResponse(
    val displayName: String? = null,
    val userName: String? = null,
    val usedPages: Int = 0,
    val allowedPages: Int = 0,
    val remaining: Int = 0,
    val unlimited: Boolean = false,
    val isBlocked: Boolean = false,
    val accounts: List<QuotaAccount> = emptyList(),
    val periodEnd: String? = null
)
