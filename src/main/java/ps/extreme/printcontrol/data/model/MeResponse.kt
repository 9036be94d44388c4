package ps.extreme.printcontrol.data.model

import kotlinx.serialization.Serializable

/**
 * Identité de l'utilisateur courant.
 *
 * L'identité peut arriver à plat :
 *   tenantId, tenantName, orgCode, userName, displayName, email
 * ou dans un wrapper `user: {...}`.
 * On accepte les deux via la propriété optionnelle `user`, et [asProfile] renvoie
 * le profil normalisé dans tous les cas.
 */
@Serializable
data class MeResponse(
    val tenantId: String? = null,
    val tenantName: String? = null,
    val orgCode: String? = null,
    val userName: String? = null,
    val displayName: String? = null,
    val email: String? = null,
    val user: UserProfile? = null,
) {
    /** Renvoie le profil, qu'il soit à plat ou wrappé dans `user`. */
    fun asProfile(): UserProfile = user ?: UserProfile(
        tenantId    = tenantId,
        tenantName  = tenantName,
        orgCode     = orgCode,
        userName    = userName,
        displayName = displayName,
        email       = email,
    )
}
