/*
 * Covers sending a print job in three ways. The first drives the Compose UI against the mock
 * server and reads the multipart body that the server recorded. The second checks which file types
 * SendViewModel accepts, using a test ContentProvider that reports MIME types from the URI path.
 * The third checks the percentages that repo.submitJob passes to its progress callback, and
 * whether the last 100 comes only after a success.
 */
package ps.extreme.printcontrol

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ps.extreme.printcontrol.ui.send.SendViewModel

@RunWith(RobolectricTestRunner::class)
class SendTest : AppTest() {
    @Test
    fun pickedFileIsSentWithPrinterAndColour() {
        // The home and send screens load quota, printers and sites, so each needs an answer.
        answer("GET /api/quota", "{}")
        answer("GET /api/printers", """[{"printerName":"Lab"},{"printerName":"Hall"}]""")
        answer("GET /api/sites", """[{"id":1,"name":"Main"}]""")
        answer("POST /api/jobs/upload", """{"pages":1}""", 201)
        val pdf = File.createTempFile("thesis", ".pdf").apply { writeText("%PDF-1.4 one page") }
        signedIn()
        launch()
        click(str(R.string.nav_send))
        waitFor(str(R.string.send_none))
        click(str(R.string.send_pick))
        // Catches the ACTION_OPEN_DOCUMENT started by the pick button and returns the temp file's
        // URI as the result.
        scenario!!.onActivity {
            val asked = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.action)
            shadowOf(it).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        }
        // The file name appears only once the picked file is accepted.
        waitFor(pdf.name)
        click("Lab")
        // The first switch is the colour one.
        compose.onAllNodes(isToggleable())[0].performClick()
        click(str(R.string.send_submit))
        waitFor(str(R.string.send_success))
        // After success the picked file is cleared, so the empty-file text shows again.
        waitFor(str(R.string.send_none))

        // The upload is the last request the server recorded.
        val upload = requests().last()
        val body = upload.body.readUtf8()
        assertEquals("/api/jobs/upload", upload.path)
        // The values are matched with their blank-line and CRLF framing, so "Lab" and "true" must
        // be the whole field values. The duplex field only has to be present.
        listOf(
            "name=\"file\"; filename=\"${pdf.name}\"", "Content-Type: application/pdf", "%PDF-1.4 one page",
            "name=\"printerName\"", "\r\n\r\nLab\r\n", "name=\"color\"", "\r\n\r\ntrue\r\n", "name=\"duplex\"",
        ).forEach { assertTrue(it, body.contains(it)) }
        // A site is listed but none was picked, so no siteId field is sent.
        assertTrue(!body.contains("name=\"siteId\""))
    }

    /** Types by path: content://types/MIME/NAME, with '~' for '/' and "none" for no type. */
    class TypesProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = uri.pathSegments[0].takeIf { it != "none" }?.replace('~', '/')
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun fileTypeRulesAndNoFile() {
        // Registers the provider under the authority "types" that the test URIs use.
        Robolectric.setupContentProvider(TypesProvider::class.java, "types")
        val vm = SendViewModel(app, app.container.repository)
        val resolver = app.contentResolver
        // With no file picked, submit only sets an error.
        vm.submit()
        assertEquals(str(R.string.send_no_file), vm.state.value.error)

        // A type outside the set passes on a matching extension, and is kept.
        vm.onFile(Uri.parse("content://types/application~zip/report.PDF"), resolver)
        assertEquals("report.PDF" to "application/zip", vm.state.value.file!!.let { it.name to it.mime })
        // No type: it passes, and one is taken from the name.
        vm.onFile(Uri.parse("content://types/none/photo"), resolver)
        assertEquals("image/jpeg", vm.state.value.file!!.mime)
        // This provider serves no file, so the upload can't read it.
        vm.submit()
        // Waits until the upload attempt ends before reading the error.
        until { !vm.state.value.uploading }
        assertEquals(str(R.string.error_unknown), vm.state.value.error)
        vm.onFile(Uri.parse("content://types/text~plain/notes.txt"), resolver)
        // A rejected type clears the file that was picked before.
        assertEquals(null, vm.state.value.file)
        assertEquals(str(R.string.send_unsupported), vm.state.value.error)
    }

    @Test
    fun progressIsPercentOfBytesAndEndsAfterTheAnswer() {
        signedIn()
        val repo = app.container.repository
        // Runs one upload and collects every progress value it reports.
        fun send(): List<Int> = mutableListOf<Int>().also { seen ->
            runBlocking { repo.submitJob("a.pdf", "", ByteArray(20_000), null, null, false, false) { seen += it } }
        }
        answer("POST /api/jobs/upload", "{}", 201)
        // With 20,000 bytes, the first report comes after 16,384 bytes: 1,638,400 / 20,000 = 81 in
        // integer division. Then 100 comes after the rest, and a second 100 after the 201 answer.
        assertEquals(listOf(16_384 * 100 / 20_000, 100, 100), send())
        answer("POST /api/jobs/upload", "{}", 500)
        // A 500 answer leaves out the final 100.
        assertEquals(listOf(16_384 * 100 / 20_000, 100), send())
    }
}
