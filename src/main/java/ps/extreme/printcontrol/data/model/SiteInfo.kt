/*
 * Serializable record of a site's fields, whose id is handled by FlexStringSerializer rather than
 * the default String serializer.
 */
package ps.extreme.printcontrol.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing a key still decodes, giving null, or false for
 * isActive.
 */
@Serializable
data class SiteInfo(
    @Serializable(with = FlexStringSerializer::class)
    val id: String? = null,
    val name: String? = null,
    val isActive: Boolean = false,
    val lastSeenAt: String? = null,
    val findMeMode: String? = null,
)
