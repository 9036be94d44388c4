package ps.extreme.printcontrol

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.core.os.LocaleListCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    private val user = """{"displayName":"Ada","orgCode":"ORG","userName":"ada"}"""

    private fun fillAndSubmit(org: String = " ORG ", id: String = "ada", pin: String = "1234") {
        launch()
        type(str(R.string.login_org_code), org)
        type(str(R.string.login_identifier), id)
        type(str(R.string.login_pin), pin)
        click(str(R.string.login_sign_in))
    }

    @Test
    fun signInReachesHomeAndSendsTheToken() {
        answer("POST /api/auth/login", """{"access_token":"tok-9","user":$user}""")
        answer("GET /api/quota", """{"usedPages":1,"allowedPages":5,"remaining":4}""")
        fillAndSubmit()
        waitFor(str(R.string.home_greeting, "Ada"))
        val (login, quota) = requests().take(2)
        assertEquals("""{"orgCode":"ORG","identifier":"ada","pin":"1234"}""", login.body.readUtf8())
        assertNull(login.getHeader("Authorization"))
        assertEquals("Bearer tok-9", quota.getHeader("Authorization"))
        assertEquals("ORG", session.lastOrgCode)
    }

    @Test
    fun emptyFieldSendsNothing() {
        fillAndSubmit(pin = "")
        waitFor(str(R.string.login_required))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun wrongPinAndTooManyTries() {
        answer("POST /api/auth/login", "{}", 401)
        fillAndSubmit()
        waitFor(str(R.string.login_failed))
        answer("POST /api/auth/login", "{}", 429)
        click(str(R.string.login_sign_in))
        waitFor(str(R.string.login_rate_limited))
    }

    @Test
    fun languageSwitchShowsArabic() {
        launch()
        // With none chosen, the device's language (English here) is the selected one.
        waitFor(str(R.string.lang_english))
        compose.onNode(hasText(str(R.string.lang_english)) and hasClickAction()).assertIsSelected()
        click(str(R.string.lang_english))
        assertEquals("en", session.language)
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        click(str(R.string.lang_arabic))
        assertEquals("ar", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // What the device does on a locale change: the activity made anew in that configuration.
        RuntimeEnvironment.setQualifiers("+ar")
        scenario!!.recreate()
        waitFor("رمز المؤسسة")
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun accountShowsProfileAndSavesUrl() {
        answer("GET /api/quota", "{}")
        answer("GET /api/me", """{"orgCode":"ORG","tenantName":"Uni","userName":"ada","email":""}""")
        answer("GET /v2/printers", "[]")
        signedIn()
        launch()
        click(str(R.string.nav_account))
        listOf("ORG", "Uni", "ada", str(R.string.common_dash)).forEach { waitFor(it) }
        type(str(R.string.login_api_url), server.url("/v2").toString())
        click(str(R.string.account_save_url))
        waitFor(str(R.string.account_url_saved))
        click(str(R.string.nav_printers))
        waitFor(str(R.string.printers_empty))
        assertEquals("/v2/printers", requests().last().path)
    }

    @Test
    fun signOutReturnsToFilledSignIn() {
        answer("POST /api/auth/login", """{"access_token":"tok-9","user":$user}""")
        answer("GET /api/quota", "{}")
        answer("GET /api/me", user)
        fillAndSubmit()
        click(str(R.string.nav_account))
        val saved = server.url("/v2").toString()
        type(str(R.string.login_api_url), saved)
        click(str(R.string.account_save_url))
        waitFor(str(R.string.account_url_saved))
        // The notice covers the sign-out button until it goes.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(str(R.string.account_url_saved))).fetchSemanticsNodes().isEmpty() }
        click(str(R.string.account_sign_out))
        waitFor(str(R.string.account_sign_out_confirm))
        click(str(R.string.account_sign_out))
        waitFor(str(R.string.login_org_code))
        // A new sign-in screen, seeded from the session: the trimmed names and the URL saved on Account.
        listOf("ORG", "ada", saved).forEach { waitFor(it) }
        assertNull(session.token)
        // No token is sent once signed out.
        type(str(R.string.login_pin), "1")
        click(str(R.string.login_sign_in))
        compose.waitUntil(5_000) { requests().any { it.path == "/v2/auth/login" } }
        assertNull(requests().last { it.path == "/v2/auth/login" }.getHeader("Authorization"))
    }

    @Test
    fun expiredSessionReturnsToSignIn() {
        answer("GET /api/quota", "{}", 401)
        signedIn()
        launch()
        waitFor(str(R.string.login_org_code))
        assertNull(session.token)
    }
}
