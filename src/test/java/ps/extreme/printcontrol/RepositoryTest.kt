/*
 * Checks how repository failures become ApiException kinds and user messages, by scripting mock
 * answers keyed as "METHOD path" or pointing session.apiBaseUrl at endpoints that misbehave.
 * quotaFailure calls invalidateClient before each quota request and unwraps the failed Result. A
 * success, or an exception of another type, fails the cast and so fails the test. A last test
 * checks PIN input filtering in LoginViewModel.
 */
package ps.extreme.printcontrol

import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ps.extreme.printcontrol.data.api.ApiException
import ps.extreme.printcontrol.ui.login.LoginViewModel
import ps.extreme.printcontrol.ui.util.toUserMessage

@RunWith(RobolectricTestRunner::class)
class RepositoryTest : AppTest() {
    /**
     * A getter, so each access reads the container of the current app.
     */
    private val repo get() = app.container.repository

    private fun quotaFailure(): ApiException = runBlocking {
        repo.invalidateClient()
        repo.quota().exceptionOrNull() as ApiException
    }

    @Test
    fun failuresAreMappedByKind() {
        signedIn()
        answer("GET /api/quota", "{}", 500)
        val http = quotaFailure()
        // Comparing pairs checks the kind and the status code in one assertion.
        assertEquals(ApiException.Kind.HTTP to 500, http.kind to http.code)
        assertEquals(str(R.string.error_http, 500), http.toUserMessage(app))

        answer("GET /api/quota", "{}", 429)
        assertEquals(ApiException.Kind.RATE_LIMIT, quotaFailure().kind)
        // A 429 leaves the token in place, unlike the 401 case below.
        assertNotNull(session.token)

        // A server that answers a TLS hello with plain text.
        ServerSocket(0).use { plain ->
            thread { plain.accept().use { it.getOutputStream().write("HTTP/1.1 400 Bad\r\n\r\n".toByteArray()) } }
            // The https scheme makes the client start a TLS handshake, and a plain-text reply
            // breaks it. Port 0 let the socket take any free port.
            session.apiBaseUrl = "https://127.0.0.1:${plain.localPort}/api"
            assertEquals(ApiException.Kind.SSL, quotaFailure().kind)
        }

        // Nothing normally listens on loopback port 1, so the connection is refused.
        session.apiBaseUrl = "http://127.0.0.1:1/api"
        assertEquals(ApiException.Kind.NETWORK, quotaFailure().kind)
    }

    @Test
    fun noAnswerIsATimeout() {
        // NO_RESPONSE keeps the connection open without replying, so only the client's timeout
        // ends the call.
        answers["GET /api/quota"] = MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
        assertEquals(ApiException.Kind.TIMEOUT, quotaFailure().kind)
    }

    @Test
    fun unauthorizedClearsTheSession() {
        signedIn()
        answer("GET /api/quota", "{}", 401)
        val e = quotaFailure()
        assertEquals(ApiException.Kind.UNAUTHORIZED, e.kind)
        assertEquals(str(R.string.error_session), e.toUserMessage(app))
        // A 401 clears both the token and the signed-in flag.
        assertNull(session.token)
        assertEquals(false, session.signedIn.value)
    }

    @Test
    fun pinKeepsTwelveDigitsOnly() {
        val vm = LoginViewModel(app, repo, session)
        // Non-digits are dropped, leaving 14 digits, and only the first twelve are kept.
        vm.onPin("12a-34 5678901234")
        assertEquals("123456789012", vm.state.value.pin)
    }
}
