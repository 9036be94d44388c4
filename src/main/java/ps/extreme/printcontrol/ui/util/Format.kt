package ps.extreme.printcontrol.ui.util

import android.content.Context
import androidx.compose.ui.graphics.Color
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.data.api.ApiException
import ps.extreme.printcontrol.ui.theme.Danger
import ps.extreme.printcontrol.ui.theme.Indigo
import ps.extreme.printcontrol.ui.theme.Offline
import ps.extreme.printcontrol.ui.theme.Online
import ps.extreme.printcontrol.ui.theme.Slate400
import ps.extreme.printcontrol.ui.theme.Warning

/** Map an [ApiException] to a short, user-facing message. */
fun ApiException.toMessage(context: Context): String =
    when (kind) {
        ApiException.Kind.UNAUTHORIZED -> context.getString(R.string.error_session)
        ApiException.Kind.RATE_LIMIT -> context.getString(R.string.login_rate_limited)
        ApiException.Kind.TIMEOUT -> context.getString(R.string.error_timeout)
        ApiException.Kind.SSL -> context.getString(R.string.error_ssl)
        ApiException.Kind.NETWORK -> context.getString(R.string.error_network)
        // A missing HTTP code is shown as 0.
        ApiException.Kind.HTTP -> context.getString(R.string.error_http, code ?: 0)
        ApiException.Kind.UNKNOWN -> context.getString(R.string.error_unknown)
    }

/** Resolve any throwable to a user-facing message (ApiException -> mapped, else generic). */
fun Throwable.toUserMessage(context: Context): String =
    (this as? ApiException)?.toMessage(context) ?: context.getString(R.string.error_unknown)

/**
 * Format an ISO-8601 timestamp as a localized, human-readable date/time in the device zone.
 * Blank input gives an empty string; unparsable input is returned unchanged.
 */
fun formatTimestamp(
    raw: String?,
    locale: Locale,
): String {
    if (raw.isNullOrBlank()) return ""
    // Returning raw means bad input is still visible rather than blank.
    val instant = parseInstant(raw) ?: return raw // unparsable -> show the raw value
    val formatter =
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
            .withLocale(locale)
            .withZone(ZoneId.systemDefault())
    return formatter.format(instant)
}

/** Format an ISO-8601 date/timestamp as a localized, human-readable date (no time). */
fun formatDate(
    raw: String?,
    locale: Locale,
): String {
    if (raw.isNullOrBlank()) return ""
    // A plain date (no time part) is that day's start in the device zone.
    val instant = parseInstant(raw)
        ?: runCatching { LocalDate.parse(raw).atStartOfDay(ZoneId.systemDefault()).toInstant() }.getOrNull()
        ?: return raw
    val formatter =
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
            .withLocale(locale)
            .withZone(ZoneId.systemDefault())
    return formatter.format(instant)
}

/** Parse an ISO-8601 instant, trying several formats in turn. Returns null rather than throwing. */
private fun parseInstant(raw: String): Instant? =
    runCatching { Instant.parse(raw) }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
        ?: runCatching {
            // A date-time without an offset is taken to be in the device zone.
            DateTimeFormatter.ISO_LOCAL_DATE_TIME.withZone(ZoneId.systemDefault()).parse(raw) { accessor -> Instant.from(accessor) }
        }.getOrNull()

/** Map an agent status / errorState to a state colour. */
fun printerStatusColor(
    status: String?,
    errorState: String?,
): Color {
    // Any errorState other than blank or "none" (any case) forces Danger, whatever the status
    // says.
    val err = errorState?.takeIf { it.isNotBlank() && !it.equals("none", ignoreCase = true) }
    if (err != null) return Danger
    // Locale.US keeps case folding stable in locales such as Turkish; a null status falls through
    // to Slate400.
    return when (status?.lowercase(Locale.US)) {
        "online", "ok", "idle", "ready" -> Online
        "printing", "processing", "busy" -> Indigo
        "warning", "paper", "toner" -> Warning
        "error", "jam", "stopped" -> Danger
        "offline", "down", "disconnected" -> Offline
        else -> Slate400
    }
}
