/*
 * Checks the start screen against the stored session: with none, the sign-in fields show; with
 * one, home greets the user by the displayName from the quota answer.
 */
package ps.extreme.printcontrol

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun startsOnSignInWithoutSession() {
        launch()
        waitFor(str(R.string.login_org_code))
        compose.onNodeWithText(str(R.string.login_identifier)).assertIsDisplayed()
        compose.onNodeWithText(str(R.string.login_pin)).assertIsDisplayed()
    }

    @Test
    fun startsOnHomeWithStoredSession() {
        // The greeting takes its name from this quota reply.
        answer("GET /api/quota", """{"displayName":"Ada Lovelace","usedPages":3,"allowedPages":10,"remaining":7}""")
        signedIn()
        launch()
        waitFor(str(R.string.home_greeting, "Ada Lovelace"))
    }
}
