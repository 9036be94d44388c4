package ps.extreme.printcontrol

import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import ps.extreme.printcontrol.ui.theme.Danger
import ps.extreme.printcontrol.ui.theme.Indigo
import ps.extreme.printcontrol.ui.theme.Offline
import ps.extreme.printcontrol.ui.theme.Online
import ps.extreme.printcontrol.ui.theme.Slate400
import ps.extreme.printcontrol.ui.theme.Warning
import ps.extreme.printcontrol.ui.util.formatDate
import ps.extreme.printcontrol.ui.util.formatTimestamp
import ps.extreme.printcontrol.ui.util.printerStatusColor

class FormatTest {
    @Test
    fun printerStatusColorBranches() {
        assertEquals(Online, printerStatusColor("READY", "none"))
        assertEquals(Indigo, printerStatusColor("printing", null))
        assertEquals(Warning, printerStatusColor("toner", ""))
        assertEquals(Danger, printerStatusColor("jam", null))
        assertEquals(Offline, printerStatusColor("disconnected", " "))
        assertEquals(Slate400, printerStatusColor(null, null))
        // Any real error state wins over the status.
        assertEquals(Danger, printerStatusColor("online", "door open"))
    }

    @Test
    fun timestampsAndDates() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        assertEquals("", formatTimestamp(" ", Locale.US))
        assertEquals("", formatDate(null, Locale.US))
        assertEquals("yesterday", formatTimestamp("yesterday", Locale.US))
        assertEquals("Dec 16, 2026", formatDate("2026-12-16T10:00:00", Locale.US))
        assertEquals("Dec 16, 2026, 8:00:00 AM", formatTimestamp("2026-12-16T10:00:00+02:00", Locale.US).replace('\u202f', ' '))
        assertEquals("Dec 15, 2026", formatDate("2026-12-16T01:00:00+03:00", Locale.US))
    }
}
