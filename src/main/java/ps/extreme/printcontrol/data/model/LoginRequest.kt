/*
 * The JSON body for login: organisation code, identifier and PIN.
 */
package ps.extreme.printcontrol.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val orgCode: String,
    val identifier: String,
    val pin: String,
)
