/*
 * Shows one quota account's printer name and page usage, with a blocked notice below. When the
 * account has a positive page limit, usage appears as a clamped progress bar plus a "used of
 * limit" caption; otherwise only the page count is shown.
 */
package ps.extreme.printcontrol.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.data.model.QuotaAccount
import ps.extreme.printcontrol.ui.theme.Orange

@Composable
fun ColumnScope.AccountInfo(account: QuotaAccount) {
    Column(
        modifier            = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A null printer name falls back to the shared dash string.
        Text(account.printerName ?: stringResource(R.string.common_dash), fontWeight = FontWeight.SemiBold)

        val limit = account.pageLimit
        // Usage is the larger of the two counters, so pageCount 40 and pcPageCount 55 give 55.
        val used  = maxOf(account.pageCount, account.pcPageCount)
        // A limit of zero or below is treated as having no cap, which also avoids dividing by
        // zero.
        if (limit > 0) {
            // The ratio is clamped so an over-limit account shows a full bar: 120 used of 100
            // gives 1.0, not 1.2.
            val progress = { (used.toFloat() / limit).coerceIn(0f, 1f) }
            // The bar turns the theme's error colour when the account is blocked and stays orange
            // otherwise.
            LinearProgressIndicator(
                progress   = progress,
                modifier   = Modifier.fillMaxWidth(),
                color      = if (account.isBlocked) MaterialTheme.colorScheme.error else Orange
            )
            Text(
                stringResource(R.string.home_used, used, limit),
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            Text(
                stringResource(R.string.home_pages, used),
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The blocked notice appears in both branches, whether or not a limit exists.
        if (account.isBlocked) {
            Text(
                stringResource(R.string.home_blocked),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
