/*
 * Declares the print service's endpoints as Retrofit suspend calls; the client built in
 * NetworkModule resolves these relative paths against the session's base URL and adds the bearer
 * token, and a non-success status surfaces as an exception from the call.
 */
package ps.extreme.printcontrol.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import ps.extreme.printcontrol.data.model.JobsResponse
import ps.extreme.printcontrol.data.model.LoginRequest
import ps.extreme.printcontrol.data.model.LoginResponse
import ps.extreme.printcontrol.data.model.MeResponse
import ps.extreme.printcontrol.data.model.PrintJob
import ps.extreme.printcontrol.data.model.PrinterInfo
import ps.extreme.printcontrol.data.model.QuotaResponse
import ps.extreme.printcontrol.data.model.ReleaseBody
import ps.extreme.printcontrol.data.model.SiteInfo
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** The print service's REST API, relative to SessionStore.apiBaseUrl. */
interface MobileApi {
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    @GET("me")
    suspend fun me(): MeResponse

    @GET("quota")
    suspend fun quota(): QuotaResponse

    /**
     * History is paged: page selects which page, and JobsResponse reports page, pages and total.
     */
    @GET("jobs")
    suspend fun jobs(@Query("page") page: Int): JobsResponse

    @GET("findme/jobs")
    suspend fun heldJobs(): List<PrintJob>

    /**
     * Release and cancel address a held job by its numeric id in the path; neither reads a
     * response body.
     */
    @POST("findme/jobs/{id}/release")
    suspend fun releaseHeldJob(@Path("id") id: Long, @Body body: ReleaseBody)

    @DELETE("findme/jobs/{id}")
    suspend fun cancelHeldJob(@Path("id") id: Long)

    @GET("printers")
    suspend fun printers(): List<PrinterInfo>

    @GET("sites")
    suspend fun sites(): List<SiteInfo>

    /**
     * Sends the file and options as multipart parts; Retrofit leaves out a null printerName or
     * siteId part.
     */
    @Multipart
    @POST("jobs/upload")
    suspend fun submitJob(
        @Part file: MultipartBody.Part,
        @Part("printerName") printerName: RequestBody?,
        @Part("siteId") siteId: RequestBody?,
        @Part("color") color: RequestBody,
        @Part("duplex") duplex: RequestBody,
    )
}
