/*
 * Shows the printers held in PrintersViewModel state as a full-screen spinner, an empty state or a
 * scrolling list of cards. PrintersScreen collects the view model's state with lifecycle awareness
 * and redraws whenever it changes. Pull-to-refresh and the refresh button both call vm.refresh, and
 * the top bar's back action calls onBack. Each printer is drawn by PrinterCard, which leaves out
 * any optional line whose value is null or blank. The first configured locale is passed down so
 * that update times are formatted for it.
 */
package ps.extreme.printcontrol.ui.printers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import ps.extreme.printcontrol.data.model.PrinterInfo
import ps.extreme.printcontrol.ui.components.ErrorBanner
import ps.extreme.printcontrol.ui.components.PcCard
import ps.extreme.printcontrol.ui.components.PcEmptyState
import ps.extreme.printcontrol.ui.components.PcTopBar
import ps.extreme.printcontrol.ui.components.StatusDot
import ps.extreme.printcontrol.ui.theme.Indigo
import ps.extreme.printcontrol.ui.theme.Navy
import ps.extreme.printcontrol.ui.util.formatTimestamp
import ps.extreme.printcontrol.ui.util.printerStatusColor
import ps.extreme.printcontrol.ui.util.toUserMessage

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrintersScreen(
    onBack: () -> Unit,
    vm: PrintersViewModel = viewModel(factory = LocalVmFactory.current),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so a
    // screen in the background does not keep recomposing from state updates.
    val state by vm.state.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Takes the first locale in the configuration's list and falls back to the JVM default if that
    // lookup yields null; PrinterCard uses it to format update times.
    val locale = ctx.resources.configuration.locales.get(0) ?: Locale.getDefault()

    Scaffold(
        topBar = {
            PcTopBar(title = stringResource(R.string.printers_title), onBack = onBack)
        },
    ) { padding ->
        val isRefreshing = state.loading && state.printers.isNotEmpty()
        // The pull indicator spins only when a load runs while printers are already shown. The
        // first load with an empty list uses the centred spinner below instead, so the two are
        // never visible together.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = vm::refresh,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
                // Branch order matters. Loading with no printers shows a spinner. Otherwise, an
                // empty list shows the empty state, and any printers show the list. For example,
                // loading=false, no printers and error="timeout" shows the empty state titled
                // "timeout".
                when {
                    state.loading && state.printers.isEmpty() ->
                        Box(
                            Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) { CircularProgressIndicator() }
                    // When there are no printers, an error message replaces the generic empty
                    // text. When printers exist, the same error appears as a banner inside the
                    // list instead.
                    state.printers.isEmpty() ->
                        PcEmptyState(
                            icon = Icons.Filled.Print,
                            title = state.error?.toUserMessage(ctx) ?: stringResource(R.string.printers_empty),
                        )
                    else ->
                        LazyColumn(
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // The fixed item keys keep the summary row and the error banner stable
                            // across recompositions as the printer list changes.
                            item("summary") {
                                PcCard {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(16.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                                    ) {
                                        Icon(
                                            imageVector = Icons.Filled.Print,
                                            contentDescription = null,
                                            tint = Indigo,
                                        )
                                        // The count is formatted into the printers_count string
                                        // resource from the current list size.
                                        Text(
                                            text = stringResource(R.string.printers_count, state.printers.size),
                                            color = Navy,
                                            fontWeight = FontWeight.SemiBold,
                                        )
                                        // The weighted spacer takes up the free width and pushes
                                        // the refresh button to the end of the row.
                                        Spacer(Modifier.weight(1f))
                                        // Disabled while a load is running, so a tap cannot start
                                        // another one. During that time a small spinner replaces
                                        // the refresh icon inside the same 48dp touch target.
                                        IconButton(
                                            onClick = { vm.refresh() },
                                            enabled = !state.loading,
                                            modifier = Modifier.size(48.dp),
                                        ) {
                                            if (state.loading) {
                                                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                                            } else {
                                                Icon(
                                                    imageVector = Icons.Filled.Refresh,
                                                    contentDescription = stringResource(R.string.common_refresh),
                                                    tint = Navy,
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            // Added only when error is non-null. Because this is the non-empty
                            // branch, the banner always appears above existing printers rather
                            // than in place of them.
                            state.error?.let { err ->
                                item("error") {
                                    ErrorBanner(err.toUserMessage(ctx))
                                }
                            }
                            // Each item is keyed by id, or by the hashCode string when
                            // id is null, so rows keep their identity when the list
                            // reloads.
                            items(state.printers, key = { it.id ?: it.hashCode().toString() }) { p ->
                                PrinterCard(p, locale)
                            }
                        }
                }
        }
    }
}

/**
 * Draws one printer as a card. A header row holds the status dot, the name and the status text,
 * and optional detail lines follow below, each shown only when its value has content.
 */
@Composable
private fun PrinterCard(p: PrinterInfo, locale: Locale) {
    // A null or blank status shows the unknown-status string, but the dot colour is still computed
    // from the raw p.status.
    val statusText = p.status?.takeIf { it.isNotBlank() } ?: stringResource(R.string.printers_unknown_status)

    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The dot colour comes from printerStatusColor, using both the status and the
                // error state.
                StatusDot(color = printerStatusColor(p.status, p.errorState))
                // A missing name shows the dash string. The weight gives the name all the
                // remaining width, which keeps the status text at the end of the row.
                Text(
                    text = p.printerName ?: stringResource(R.string.common_dash),
                    color = Navy,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = statusText,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Manufacturer and model on one line.
            val mfrModel = listOfNotNull(p.manufacturer, p.model).joinToString(" ").takeIf { it.isNotBlank() }
            // listOfNotNull drops null parts before joining. Manufacturer "HP" with a null model
            // gives "HP". When both are null, the empty string becomes null and the line is
            // skipped.
            if (mfrModel != null) {
                Text(mfrModel, style = MaterialTheme.typography.bodyMedium)
            }
            // Site, IP, error and update time each on their own line.
            p.siteName?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The IP address is formatted through the printers_ip string resource and shown only
            // when it is not blank.
            p.ipAddress?.takeIf { it.isNotBlank() }?.let { ip ->
                Text(
                    stringResource(R.string.printers_ip, ip),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // An error state of "none" in any letter case counts as no error. "NONE" is hidden,
            // while "paper jam" is shown in the theme's error colour.
            p.errorState?.takeIf { it.isNotBlank() && !it.equals("none", ignoreCase = true) }?.let {
                Text(
                    stringResource(R.string.printers_error, it),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // When formatTimestamp returns blank text for updatedAt, the update-time line is left
            // out.
            formatTimestamp(p.updatedAt, locale).takeIf { it.isNotBlank() }?.let {
                Text(
                    stringResource(R.string.printers_updated, it),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
