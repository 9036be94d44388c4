package ps.extreme.printcontrol.data.api

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import ps.extreme.printcontrol.data.local.SessionStore
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the API client on the session's base URL once, and again after [invalidate].
 */
class NetworkModule(private val session: SessionStore) {
    private val json = Json { ignoreUnknownKeys = true }
    private var cached: MobileApi? = null

    @Synchronized
    fun api(): MobileApi = cached ?: build().also { cached = it }

    @Synchronized
    fun invalidate() {
        cached = null
    }

    private fun build(): MobileApi {
        // The token is read for each request, so signing in or out takes effect on the next call.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = session.token
                val request = if (token.isNullOrBlank()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()
        val base = session.apiBaseUrl.let { if (it.endsWith("/")) it else "$it/" }
        return Retrofit.Builder()
            .baseUrl(base)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(MobileApi::class.java)
    }
}
