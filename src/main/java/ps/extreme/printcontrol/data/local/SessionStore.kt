package ps.extreme.printcontrol.data.local

import android.app.Application
import android.content.Context
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ps.extreme.printcontrol.data.model.UserProfile

/**
 * The signed-in session and the app's settings, kept in SharedPreferences.
 */
class SessionStore(app: Application) {
    private val prefs = app.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }
    private val _signedIn = MutableStateFlow(token != null)

    /** True while a token is stored; the app root shows the sign-in screen when it is false. */
    val signedIn: StateFlow<Boolean> = _signedIn.asStateFlow()

    val token: String? get() = prefs.getString(KEY_TOKEN, null)

    val lastOrgCode: String get() = prefs.getString(KEY_ORG, "").orEmpty()
    fun setLastOrgCode(value: String) = prefs.edit().putString(KEY_ORG, value).apply()

    val lastIdentifier: String get() = prefs.getString(KEY_IDENTIFIER, "").orEmpty()
    fun setLastIdentifier(value: String) = prefs.edit().putString(KEY_IDENTIFIER, value).apply()

    var apiBaseUrl: String
        get() = prefs.getString(KEY_API_URL, null) ?: DEFAULT_API_URL
        set(value) = prefs.edit().putString(KEY_API_URL, value).apply()

    /** The chosen language code, or the device's while none is chosen. */
    var language: String
        get() = prefs.getString(KEY_LANGUAGE, null) ?: Locale.getDefault().language
        set(value) = prefs.edit().putString(KEY_LANGUAGE, value).apply()

    val user: UserProfile?
        get() = prefs.getString(KEY_USER, null)?.let { runCatching { json.decodeFromString<UserProfile>(it) }.getOrNull() }

    fun saveSession(token: String, user: UserProfile) {
        prefs.edit().putString(KEY_TOKEN, token).putString(KEY_USER, json.encodeToString(user)).apply()
        _signedIn.value = true
    }

    fun updateUser(profile: UserProfile) = prefs.edit().putString(KEY_USER, json.encodeToString(profile)).apply()

    /** Drops the token and profile; the last sign-in names, URL and language stay. */
    fun clearAuth() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USER).apply()
        _signedIn.value = false
    }

    private companion object {
        const val DEFAULT_API_URL = "https://cloud.vendor.example/api"
        const val KEY_TOKEN = "token"
        const val KEY_USER = "user"
        const val KEY_ORG = "last_org_code"
        const val KEY_IDENTIFIER = "last_identifier"
        const val KEY_API_URL = "api_base_url"
        const val KEY_LANGUAGE = "language"
    }
}
