/*
 * Deserializes a login reply, mapping JSON access_token to accessToken alongside the user's
 * profile.
 */
package ps.extreme.printcontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    @SerialName("access_token") val accessToken: String,
    val user: UserProfile,
)
