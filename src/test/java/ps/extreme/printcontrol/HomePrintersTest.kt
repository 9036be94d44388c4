package ps.extreme.printcontrol

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ps.extreme.printcontrol.ui.util.formatDate
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomePrintersTest : AppTest() {
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun homeShowsQuotaAccountsAndPeriodEnd() {
        answer(
            "GET /api/quota",
            """{"displayName":" ","usedPages":40,"allowedPages":100,"remaining":60,"isBlocked":true,
               "periodEnd":"2026-12-31T12:00:00Z","accounts":[
               {"printerName":"Library","pageCount":30,"pcPageCount":45,"pageLimit":60},
               {"printerName":"Lab","pageCount":7,"pcPageCount":3,"pageLimit":0,"isBlocked":true}]}""",
        )
        signedIn("Ada")
        launch()
        // A blank quota name gives way to the profile's.
        waitFor(str(R.string.home_greeting, "Ada"))
        waitFor("60")
        waitFor(str(R.string.home_used, 40, 100))
        waitFor(str(R.string.home_period_end, formatDate("2026-12-31T12:00:00Z", Locale.getDefault())))
        // The larger of the two counters, against the limit; the page count alone without one.
        waitFor(str(R.string.home_used, 45, 60))
        waitFor(str(R.string.home_pages, 7))
        // The quota's banner and the blocked account's note.
        assertEquals(2, count(str(R.string.home_blocked)))

        click(str(R.string.home_shortcut_find_me))
        waitFor(str(R.string.findme_title))
    }

    @Test
    fun homeUnlimitedAndMissingQuota() {
        answer("GET /api/quota", """{"usedPages":5,"unlimited":true,"remaining":0}""")
        signedIn()
        launch()
        waitFor(str(R.string.home_unlimited))
        assertEquals(0, count(str(R.string.home_used, 5, 0)))

        // A failed refresh keeps the quota on screen under the error.
        answer("GET /api/quota", "{}", 500)
        compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
        waitFor(str(R.string.error_http, 500))
        waitFor(str(R.string.home_unlimited))

        // The top bar's action signs out.
        click(str(R.string.common_close))
        waitFor(str(R.string.login_org_code))
        assertEquals(null, session.token)
    }

    @Test
    fun homeWithoutQuotaShowsZeroAndRetries() {
        answer("GET /api/quota", "{}", 503)
        signedIn()
        launch()
        waitFor(str(R.string.error_http, 503))
        waitFor("0")
        assertEquals(0, count(str(R.string.home_used, 0, 0)))
        answer("GET /api/quota", """{"remaining":9,"allowedPages":9}""")
        click(str(R.string.common_retry))
        waitFor("9")
    }

    @Test
    fun printersListThenErrorAboveKeptList() {
        answer("GET /api/quota", "{}")
        answer(
            "GET /api/printers",
            """[{"id":7,"printerName":"Library","status":"online","manufacturer":"HP","model":"M404","siteName":"Main",
                 "ipAddress":"10.1.2.3","errorState":"NONE","updatedAt":"2026-12-16T08:00:00Z"},
                {"id":"b","printerName":"Lab","status":" ","errorState":"paper jam"}]""",
        )
        signedIn()
        launch()
        click(str(R.string.home_shortcut_printers))
        waitFor(str(R.string.printers_count, 2))
        listOf("online", "HP M404", "Main", str(R.string.printers_ip, "10.1.2.3"), str(R.string.printers_unknown_status),
            str(R.string.printers_error, "paper jam")).forEach { waitFor(it) }
        waitFor(str(R.string.printers_updated, ""), substring = true)
        assertEquals(0, count(str(R.string.printers_error, "NONE")))

        answer("GET /api/printers", "{}", 500)
        click(str(R.string.common_refresh))
        waitFor(str(R.string.error_http, 500))
        waitFor("Library")

        click(str(R.string.common_close))
        waitFor(str(R.string.home_quota_title))
    }
}
