package ps.extreme.printcontrol

import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ps.extreme.printcontrol.data.model.PrintJob
import ps.extreme.printcontrol.data.model.PrinterInfo
import ps.extreme.printcontrol.ui.findme.FindMeViewModel
import ps.extreme.printcontrol.ui.history.HistoryViewModel

@RunWith(RobolectricTestRunner::class)
class FindMeHistoryTest : AppTest() {
    private val repo get() = app.container.repository

    private fun job(id: String, name: String, decision: String = "hold") =
        """{"id":$id,"documentName":"$name","userName":"alice","receivedAt":"2026-12-16T09:15:00Z","holdReason":"quota_check","decision":"$decision"}"""

    @Test
    fun releaseToChosenPrinterThenCancel() {
        answer("GET /api/quota", "{}")
        answer("GET /api/findme/jobs", "[${job("\"501\"", "thesis.pdf")},${job("502", "slides.pdf")}]")
        answer("GET /api/printers", """[{"printerName":"Lab","siteName":"Science"}]""")
        answer("POST /api/findme/jobs/502/release", "", 204)
        answer("DELETE /api/findme/jobs/501", "", 500)
        signedIn()
        launch()
        click(str(R.string.nav_find_me))
        listOf("thesis.pdf", "alice", "Quota check").forEach { waitFor(it) }

        click(str(R.string.findme_release))
        waitFor(str(R.string.findme_pick_printer))
        waitFor(str(R.string.findme_any_printer))
        click("Lab")
        waitFor(str(R.string.findme_released))
        compose.waitUntil(5_000) { compose.onAllNodesWithText("slides.pdf").fetchSemanticsNodes().isEmpty() }
        val release = requests().last()
        assertEquals("/api/findme/jobs/502/release" to """{"printerName":"Lab"}""", release.path to release.body.readUtf8())

        // A failed cancel leaves the job listed, with the error shown above it.
        click(str(R.string.common_cancel))
        click(str(R.string.common_ok))
        waitFor(str(R.string.error_http, 500))
        waitFor("thesis.pdf")

        answer("DELETE /api/findme/jobs/501", "", 204)
        click(str(R.string.common_cancel))
        waitFor(str(R.string.findme_confirm_cancel))
        click(str(R.string.common_ok))
        waitFor(str(R.string.findme_empty))
        assertEquals("DELETE /api/findme/jobs/501", requests().last().let { "${it.method} ${it.path}" })
    }

    @Test
    fun historyLoadsPageOneThenTwo() {
        answer("GET /api/quota", "{}")
        answer(
            "GET /api/jobs?page=1",
            """{"jobs":[${job("1", "a.pdf", "allow")},${job("2", "b.pdf", "BLOCK")},${job("3", "c.pdf")},${job("4", "d.pdf", "spool")}],
               "page":1,"pages":2,"total":5}""",
        )
        answer("GET /api/jobs?page=2", "{}", 500)
        signedIn()
        launch()
        click(str(R.string.nav_history))
        listOf("a.pdf", "d.pdf", str(R.string.decision_allow), str(R.string.decision_block), str(R.string.decision_hold),
            str(R.string.decision_other)).forEach { waitFor(it) }
        click(str(R.string.history_load_more))
        waitFor(str(R.string.error_http, 500))

        answer("GET /api/jobs?page=2", """{"jobs":[${job("5", "e.pdf")}],"page":2,"pages":2,"total":5}""")
        click(str(R.string.history_load_more))
        waitFor("e.pdf")
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText(str(R.string.history_load_more)).fetchSemanticsNodes().isEmpty()
        }
        waitFor("a.pdf")
    }

    @Test
    fun findMeKeepsPrintersAndReleasesWithEmptyBody() {
        answer("GET /api/findme/jobs", "[${job("7", "x.pdf")}]")
        answer("GET /api/printers", """[{"printerName":"Lab"}]""")
        val vm = FindMeViewModel(repo)
        until { vm.state.value.printers.isNotEmpty() }
        answer("GET /api/printers", "{}", 500)
        vm.refresh()
        until { server.requestCount == 4 && !vm.state.value.loading }
        assertEquals(listOf("Lab"), vm.state.value.printers.map { it.printerName })
        assertEquals(null, vm.state.value.error)

        answer("POST /api/findme/jobs/7/release", "", 204)
        vm.release(7, null, "done")
        until { vm.state.value.notice == "done" }
        assertEquals("{}", requests().last().body.readUtf8())
    }

    @Test
    fun loadMoreGuards() {
        answer("GET /api/jobs?page=1", """{"jobs":[${job("1", "a.pdf")}],"page":1,"pages":1}""")
        val vm = HistoryViewModel(repo)
        until { !vm.state.value.loading }
        vm.loadMore()
        assertEquals(1, server.requestCount)

        answer("GET /api/jobs?page=1", """{"jobs":[${job("1", "a.pdf")}],"page":1,"pages":3}""")
        answer("GET /api/jobs?page=2", "{}", 500)
        vm.refresh()
        until { server.requestCount == 2 && !vm.state.value.loading }
        vm.loadMore()
        vm.loadMore()
        until { !vm.state.value.loadingMore }
        assertEquals(3, server.requestCount)
        assertEquals(1, vm.state.value.page)

        answer("GET /api/jobs?page=2", """{"jobs":[${job("2", "b.pdf")}],"page":2,"pages":3}""")
        vm.loadMore()
        until { vm.state.value.page == 2 }
        assertEquals(listOf("a.pdf", "b.pdf"), vm.state.value.jobs.map { it.documentName })
    }

    @Test
    fun idsAsNumberOrString() {
        val json = Json { ignoreUnknownKeys = true }
        assertEquals(42L, json.decodeFromString<PrintJob>("""{"id":"42"}""").id)
        assertEquals(42L, json.decodeFromString<PrintJob>("""{"id":42,"spoolerJobId":"9"}""").id)
        assertEquals("7", json.decodeFromString<PrinterInfo>("""{"id":7}""").id)
        assertEquals("b", json.decodeFromString<PrinterInfo>("""{"id":"b"}""").id)
        assertEquals(null, json.decodeFromString<PrinterInfo>("""{"id":null}""").id)
    }
}
