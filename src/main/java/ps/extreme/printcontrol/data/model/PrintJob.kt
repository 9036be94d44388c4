/*
 * Holds one print job as a kotlinx.serialization data class, and every field has a default so a
 * payload that leaves out any key still decodes.
 */
package ps.extreme.printcontrol.data.model

import kotlinx.serialization.Serializable

/**
 * Only id and spoolerJobId use FlexLongSerializer. The other fields decode with the default
 * serializers for their declared types.
 */
@Serializable
data class PrintJob(
    // Decoded with FlexLongSerializer; defaults to 0 when the field is absent.
    @Serializable(with = FlexLongSerializer::class)
    val id: Long = 0,
    val documentName: String? = null,
    val printerName: String? = null,
    val pageCount: Int = 0,
    val isColor: Boolean = false,
    val isDuplex: Boolean = false,
    val decision: String? = null,
    val receivedAt: String? = null,
    val source: String? = null,
    val siteId: String? = null,
    @Serializable(with = FlexLongSerializer::class)
    val spoolerJobId: Long = 0,
    val userName: String? = null,
    val holdReason: String? = null,
)
