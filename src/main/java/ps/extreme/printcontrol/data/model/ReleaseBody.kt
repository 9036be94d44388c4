/*
 * Serializable request body with one optional printer name, which defaults to null.
 */
package ps.extreme.printcontrol.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReleaseBody(
    val printerName: String? = null,
)
