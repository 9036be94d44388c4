package ps.extreme.printcontrol.data.model

import kotlinx.serialization.Serializable

/**
 * Profile of a user together with its tenant and organisation code.
 */
@Serializable
data class UserProfile(
    val tenantId: String? = null,
    val tenantName: String? = null,
    val orgCode: String? = null,
    val userName: String? = null,
    val displayName: String? = null,
    val email: String? = null
)
