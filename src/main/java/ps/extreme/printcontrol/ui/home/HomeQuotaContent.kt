/*
 * Renders the body of the home quota card from a nullable QuotaResponse, formatting dates with the
 * supplied locale. A null quota is drawn as zero used of zero allowed and not unlimited, and the
 * used/allowed text line is hidden. The composable is an operator extension on ColumnScope, so a
 * caller needs both this object and a ColumnScope receiver in scope to invoke it. Inside, a padded
 * and centred Column stacks the title, the usage ring, the optional usage line and the optional
 * period-end caption.
 */
package ps.extreme.printcontrol.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Locale
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.data.model.QuotaResponse
import ps.extreme.printcontrol.ui.components.QuotaRing
import ps.extreme.printcontrol.ui.theme.Navy
import ps.extreme.printcontrol.ui.util.formatDate

// Body of the quota card: title, usage ring, used/allowed line and period end date.
internal class HomeQuotaContent(
    private val quota: QuotaResponse?,
    private val locale: Locale,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.home_quota_title),
                color = Navy,
                style = MaterialTheme.typography.titleMedium,
            )
            // An unlimited quota shows the localized unlimited label in the ring. Otherwise the
            // remaining count is shown, falling back to 0 when the quota or its remaining value is
            // null; for example, a remaining value of 12 shows "12".
            val remainingText =
                if (quota?.unlimited == true) {
                    stringResource(R.string.home_unlimited)
                } else {
                    (quota?.remaining ?: 0).toString()
                }
            // A null quota passes used 0, allowed 0 and unlimited false.
            QuotaRing(
                used = quota?.usedPages ?: 0,
                allowed = quota?.allowedPages ?: 0,
                unlimited = quota?.unlimited == true,
                remainingText = remainingText,
                remainingCaption = stringResource(R.string.home_remaining),
            )
            // Shown only for a loaded, limited quota; for example, 30 used of 100 allowed fills
            // both format arguments of home_used.
            if (quota != null && !quota.unlimited) {
                Text(
                    stringResource(
                        R.string.home_used,
                        quota.usedPages,
                        quota.allowedPages,
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            quota?.periodEnd?.let { ended ->
                val formatted = formatDate(ended, locale)
                // Skips the caption when formatDate yields blank text, so no label appears with an
                // empty date.
                if (formatted.isNotBlank()) {
                    Text(
                        stringResource(R.string.home_period_end, formatted),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
