/*
 * Shows the print-job history held in a view model's state as a pull-to-refresh list of cards.
 * HistoryScreen collects that state, reads the locale once per composition and hands each PrintJob
 * with that locale to JobRow. The top bar action and the pull gesture both call the same
 * vm.refresh. While loading with no jobs a centred spinner replaces the list; while loading with
 * jobs the list stays visible under the pull indicator.
 */
package ps.extreme.printcontrol.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale
import ps.extreme.printcontrol.LocalVmFactory
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.data.model.PrintJob
import ps.extreme.printcontrol.ui.components.DecisionChip
import ps.extreme.printcontrol.ui.components.ErrorBanner
import ps.extreme.printcontrol.ui.components.PcTopBar
import ps.extreme.printcontrol.ui.theme.Navy
import ps.extreme.printcontrol.ui.util.formatTimestamp
import ps.extreme.printcontrol.ui.util.toUserMessage

/**
 * The default view model comes from the factory in LocalVmFactory, so callers may pass their own
 * instance instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(
    vm: HistoryViewModel = viewModel(factory = LocalVmFactory.current),
) {
    // Collection follows the lifecycle of the hosting owner, and the delegated read makes every
    // new state value recompose this screen.
    val state by vm.state.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Locale of the current configuration, falling back to the default.
    val locale = ctx.resources.configuration.locales.get(0) ?: Locale.getDefault()

    Scaffold(topBar = { PcTopBar(stringResource(R.string.history_title), vm::refresh) }) { padding ->
        // Refresh indicator only while reloading a non-empty list.
        PullToRefreshBox(
            isRefreshing = state.loading && state.jobs.isNotEmpty(),
            onRefresh = vm::refresh,
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            // This branch and isRefreshing above use opposite job conditions, so at most one
            // loading indicator shows at a time: spinner for a first load, pull indicator for a
            // reload.
            if (state.loading && state.jobs.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // When loading has finished and jobs is empty, the LazyColumn renders with no
                // items, so the screen shows blank space.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Every row receives the same locale read above, so all timestamps in one pass
                    // format alike.
                    state.error?.let { err ->
                        item { ErrorBanner(err.toUserMessage(ctx), onRetry = vm::refresh) }
                    }
                    items(state.jobs) { job ->
                        JobRow(job, locale)
                    }
                    // Asks for the next page while one remains; off while that page is loading.
                    if (state.page < state.pages) {
                        item {
                            TextButton(onClick = vm::loadMore, enabled = !state.loadingMore, modifier = Modifier.fillMaxWidth()) {
                                Text(stringResource(R.string.history_load_more))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One row in the history list: document name (or a dash) with the
 * decision chip, a printer · pages · source subtitle, and the receive
 * time when it formats to something non-blank.
 */
@Composable
private fun JobRow(job: PrintJob, locale: Locale) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets the name fill the width left over by the chip, keeping the chip
                // at the row's end even for long names.
                Text(
                    text = job.documentName ?: stringResource(R.string.common_dash),
                    color = Navy,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                )
                DecisionChip(job.decision)
            }
            // Subtitle line — printer · pages · source.
            val parts = listOfNotNull(
                job.printerName,
                stringResource(R.string.findme_pages, job.pageCount),
                job.source,
            )
            Text(
                text = parts.joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The time line is left out whenever formatTimestamp returns a blank string, so the
            // row never shows an empty gap there.
            val ts = formatTimestamp(job.receivedAt, locale)
            if (ts.isNotBlank()) {
                Text(
                    text = ts,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
