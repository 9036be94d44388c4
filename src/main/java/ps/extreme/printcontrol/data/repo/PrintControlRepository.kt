/*
 * Wraps the mobile API: each public call goes through runCatchingApi, which runs it on the IO
 * dispatcher and returns a Result whose failures are ApiException. login and me also write to
 * SessionStore, storing the token and user. signOut clears the stored auth, and so does any 401
 * response. The API is fetched from NetworkModule on every access, so calls made after
 * invalidateClient use whatever network.api() returns at that point. submitJob wraps the file
 * bytes in a progress-reporting multipart body and sends its options as text parts.
 */
package ps.extreme.printcontrol.data.repo

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import ps.extreme.printcontrol.data.api.ApiException
import ps.extreme.printcontrol.data.api.MobileApi
import ps.extreme.printcontrol.data.api.NetworkModule
import ps.extreme.printcontrol.data.local.SessionStore
import ps.extreme.printcontrol.data.model.JobsResponse
import ps.extreme.printcontrol.data.model.LoginRequest
import ps.extreme.printcontrol.data.model.MeResponse
import ps.extreme.printcontrol.data.model.PrintJob
import ps.extreme.printcontrol.data.model.PrinterInfo
import ps.extreme.printcontrol.data.model.QuotaResponse
import ps.extreme.printcontrol.data.model.ReleaseBody
import ps.extreme.printcontrol.data.model.SiteInfo
import ps.extreme.printcontrol.data.model.UserProfile

import retrofit2.HttpException

class PrintControlRepository(
    private val network: NetworkModule,
    private val session: SessionStore,
) {
    /**
     * A getter, not a cached field: each use calls network.api() again.
     */
    private val api: MobileApi get() = network.api()

    fun invalidateClient() = network.invalidate()

    suspend fun login(orgCode: String, identifier: String, pin: String): Result<UserProfile> =
        runCatchingApi {
            val res = api.login(LoginRequest(orgCode.trim(), identifier.trim(), pin))
            // The session is written only after api.login returns, so a failed login leaves the
            // stored session unchanged.
            session.setLastOrgCode(orgCode.trim())
            session.setLastIdentifier(identifier.trim())
            session.saveSession(res.accessToken, res.user)
            res.user
        }

    suspend fun me(): Result<MeResponse> = runCatchingApi {
        val me = api.me()
        session.updateUser(me.asProfile())
        me
    }

    suspend fun quota(): Result<QuotaResponse> = runCatchingApi { api.quota() }

    suspend fun jobs(page: Int): Result<JobsResponse> = runCatchingApi { api.jobs(page) }

    suspend fun heldJobs(): Result<List<PrintJob>> = runCatchingApi { api.heldJobs() }

    suspend fun releaseHeldJob(id: Long, printerName: String?): Result<Unit> = runCatchingApi {
        // A null or blank printer name sends a ReleaseBody built with its default arguments
        // instead of a blank name.
        api.releaseHeldJob(id, if (printerName.isNullOrBlank()) ReleaseBody() else ReleaseBody(printerName))
        Unit
    }

    suspend fun cancelHeldJob(id: Long): Result<Unit> = runCatchingApi {
        api.cancelHeldJob(id)
        Unit
    }

    suspend fun printers(): Result<List<PrinterInfo>> = runCatchingApi { api.printers() }

    suspend fun sites(): Result<List<SiteInfo>> = runCatchingApi { api.sites() }

    suspend fun submitJob(
        fileName: String,
        mime: String,
        bytes: ByteArray,
        printerName: String?,
        siteId: String?,
        color: Boolean,
        duplex: Boolean,
        onProgress: (Int) -> Unit,
    ): Result<Unit> = runCatchingApi {
        // A blank mime falls back to octet-stream, and so does one that fails to parse, such as
        // "abc".
        val mediaType = mime.ifBlank { "application/octet-stream" }.toMediaTypeOrNull()
            ?: "application/octet-stream".toMediaType()
        val raw = bytes.toRequestBody(mediaType)
        // Progress is a percentage: sent 512 of total 2048 gives 51200 / 2048 = 25. When total is
        // zero or negative, no progress is reported.
        val body = ProgressRequestBody(raw) { sent, total ->
            if (total > 0) onProgress(((sent * 100) / total).toInt().coerceIn(0, 100))
        }
        val part = MultipartBody.Part.createFormData("file", fileName, body)
        api.submitJob(
            file = part,
            printerName = if (printerName.isNullOrBlank()) null else printerName.asPart(),
            siteId = if (siteId.isNullOrBlank()) null else siteId.asPart(),
            color = color.toString().asPart(),
            duplex = duplex.toString().asPart(),
        )
        // Reported after the server call returns, so callers see 100 even when the total was never
        // positive.
        onProgress(100)
        Unit
    }

    fun signOut() {
        session.clearAuth()
    }

    /**
     * Options travel as UTF-8 plain-text parts, so the booleans arrive as "true" or "false".
     */
    private fun String.asPart(): RequestBody = toRequestBody("text/plain; charset=utf-8".toMediaType())

    // Runs the call on the IO dispatcher and maps failures to ApiException; cancellation is rethrown.
    private suspend fun <T> runCatchingApi(block: suspend () -> T): Result<T> = withContext(Dispatchers.IO) {
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation from being turned into a failure Result.
            throw e
        } catch (e: HttpException) {
            Result.failure(mapHttp(e))
        } catch (e: SocketTimeoutException) {
            Result.failure(ApiException(ApiException.Kind.TIMEOUT, message = e.message ?: "timeout", cause = e))
        } catch (e: SSLException) {
            Result.failure(ApiException(ApiException.Kind.SSL, message = e.message ?: "ssl", cause = e))
        } catch (e: IOException) {
            Result.failure(ApiException(ApiException.Kind.NETWORK, message = e.message ?: "network", cause = e))
        } catch (e: Exception) {
            Result.failure(ApiException(ApiException.Kind.UNKNOWN, message = e.message ?: "unknown", cause = e))
        }
    }

    private fun mapHttp(e: HttpException): ApiException {
        return when (e.code()) {
            401 -> {
                // Mapping a 401 has a side effect: it clears the stored auth before any caller
                // sees the failure.
                session.clearAuth()
                ApiException(ApiException.Kind.UNAUTHORIZED, code = 401, message = "unauthorized", cause = e)
            }
            429 -> ApiException(ApiException.Kind.RATE_LIMIT, code = 429, message = "rate_limit", cause = e)
            else -> ApiException(
                ApiException.Kind.HTTP,
                code = e.code(),
                message = e.message(),
                cause = e,
            )
        }
    }
}
