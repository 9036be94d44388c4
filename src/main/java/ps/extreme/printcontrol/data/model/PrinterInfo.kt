/*
 * Serializable record describing one printer and its site, with every property optional.
 */
package ps.extreme.printcontrol.data.model

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so kotlinx.serialization decodes a missing key as null instead
 * of failing.
 */
@Serializable
data class PrinterInfo(
    @Serializable(with = FlexStringSerializer::class)
    val id: String? = null,
    val siteId: String? = null,
    val siteName: String? = null,
    val printerName: String? = null,
    val ipAddress: String? = null,
    val status: String? = null,
    val model: String? = null,
    val manufacturer: String? = null,
    val errorState: String? = null,
    val tonersJson: String? = null,
    val updatedAt: String? = null
)
