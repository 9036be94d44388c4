package ps.extreme.printcontrol

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here: MainActivity under Robolectric, its host on this machine. Not a test (the
 * name keeps it out of the test run); README gives the command. Properties:
 * api.url (the API URL setting), steps ("click TEXT; type LABEL=VALUE; pick FILE; wait; recreate",
 * ';'-separated),
 * png (where the picture of the last screen goes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<App>()
        System.getProperty("api.url")?.takeIf { it.isNotBlank() }?.let { app.container.session.apiBaseUrl = it }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        settle()
        for (step in System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val arg = step.substringAfter(' ', "")
            when (step.substringBefore(' ')) {
                "click" -> compose.clickLast(arg)
                "type" -> compose.typeInto(arg.substringBefore('='), arg.substringAfter('='))
                "pick" -> scenario.onActivity {
                    val asked = shadowOf(it).nextStartedActivityForResult
                    shadowOf(it).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(arg))))
                }
                "wait" -> Thread.sleep(2_000)
                // What a device does by itself after a language switch: the app's locale applied anew.
                "recreate" -> {
                    AppCompatDelegate.getApplicationLocales()[0]?.let { RuntimeEnvironment.setQualifiers("+${it.language}") }
                    scenario.recreate()
                }
                else -> error("unknown step: $step")
            }
            settle()
        }
        println("== screen ==")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::texts).forEach(::println)
        val png = File(System.getProperty("png") ?: "target/screen.png").absoluteFile
        scenario.onActivity {
            val view = it.window.decorView
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bmp))
            png.parentFile?.mkdirs()
            png.outputStream().use { out -> bmp.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        println("== picture: $png ==")
        scenario.close()
    }

    /** Lets calls to the server finish and the screen follow. */
    private fun settle() = repeat(15) {
        compose.waitForIdle()
        Thread.sleep(100)
    }

    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }?.let { "[$it]" },
        ) + node.children.flatMap(::texts)
}
