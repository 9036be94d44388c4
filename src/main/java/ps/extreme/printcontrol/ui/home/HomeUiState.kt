/*
 * Immutable home-screen snapshot; it starts loading, with no quota and no error.
 */
package ps.extreme.printcontrol.ui.home

import ps.extreme.printcontrol.data.model.QuotaResponse

data class HomeUiState(
    val loading: Boolean = true,
    val quota: QuotaResponse? = null,
    val error: Throwable? = null,
)
