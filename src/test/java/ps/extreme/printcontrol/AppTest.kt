package ps.extreme.printcontrol

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ps.extreme.printcontrol.data.model.UserProfile

/**
 * Runs MainActivity against an in-process server whose answers a test sets per "METHOD /path?query".
 */
@Config(qualifiers = "w400dp-h900dp")
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val server = MockWebServer()
    val answers = mutableMapOf<String, MockResponse>()
    val app: App get() = ApplicationProvider.getApplicationContext()
    val session get() = app.container.session
    var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                answers["${request.method} ${request.path}"] ?: MockResponse().setResponseCode(404)
        }
        server.start()
        session.apiBaseUrl = server.url("/api").toString()
    }

    @After
    fun stopServer() {
        scenario?.close()
        server.shutdown()
    }

    fun answer(route: String, json: String, code: Int = 200) {
        answers[route] = MockResponse().setResponseCode(code).setBody(json)
    }

    fun signedIn(name: String = "Ada") = session.saveSession("tok-1", UserProfile(displayName = name))

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text, substring = substring) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) {
        waitFor(text)
        compose.clickLast(text)
    }

    fun type(label: String, value: String) {
        waitFor(label)
        compose.typeInto(label, value)
    }

    /** Runs the main looper until [done], for view models used without a screen. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The requests the server got, the oldest first. */
    fun requests(): List<RecordedRequest> {
        while (taken.size < server.requestCount) taken += server.takeRequest()
        return taken
    }

    private val taken = mutableListOf<RecordedRequest>()
}

/** Clicks the last clickable match, so that a dialog's button wins over the screen's under it. */
fun ComposeTestRule.clickLast(text: String) =
    onAllNodes((hasText(text) or hasContentDescription(text)) and hasClickAction())
        .run { get(fetchSemanticsNodes().size - 1) }.apply { runCatching { performScrollTo() } }.performClick()

fun ComposeTestRule.typeInto(label: String, value: String) =
    onAllNodes(hasText(label) and hasSetTextAction())[0].performTextReplacement(value)
