/*
 * Shows the user's held print jobs from FindMeViewModel state and lets them release each job to a
 * printer or cancel it. The screen collects vm.state. Card buttons and swipes only call askRelease
 * or askCancel. The release dialog is drawn while state.pickFor holds a job, and the cancel dialog
 * while state.confirmCancel does. Their buttons call release or cancel with a localized success
 * message. Any resulting state.notice is shown in a snackbar and then consumed. While state.busyId
 * matches a card's job, that card's buttons are disabled.
 */
package ps.extreme.printcontrol.ui.findme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale
import ps.extreme.printcontrol.LocalVmFactory
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.data.model.PrintJob
import ps.extreme.printcontrol.data.model.PrinterInfo
import ps.extreme.printcontrol.ui.components.ErrorBanner
import ps.extreme.printcontrol.ui.components.PcEmptyState
import ps.extreme.printcontrol.ui.components.PcErrorState
import ps.extreme.printcontrol.ui.components.PcStatusPill
import ps.extreme.printcontrol.ui.components.PcTopBar
import ps.extreme.printcontrol.ui.components.PillTone
import ps.extreme.printcontrol.ui.theme.PcTypography
import ps.extreme.printcontrol.ui.theme.Slate100
import ps.extreme.printcontrol.ui.theme.Success
import ps.extreme.printcontrol.ui.util.formatTimestamp
import ps.extreme.printcontrol.ui.util.toUserMessage
import ps.extreme.printcontrol.ui.theme.Danger

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FindMeScreen(onBack: () -> Unit, vm: FindMeViewModel = viewModel(factory = LocalVmFactory.current)) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the whole screen, including the dialogs below.
    val state by vm.state.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Use the configuration's locale rather than setting a process-global default
    // (that would change formatting app-wide).
    val locale = ctx.resources.configuration.locales[0] ?: Locale.getDefault()
    // remember keeps one SnackbarHostState across recompositions, so a snackbar already showing is
    // not lost when state changes.
    val snackbar = remember { SnackbarHostState() }
    // Release/cancel success messages, resolved here and handed to the view model.
    val released = stringResource(R.string.findme_released)
    // stringResource only works during composition, so the text is read here and the click lambdas
    // capture the plain strings for release and cancel.
    val cancelled = stringResource(R.string.findme_cancelled)

    // Keyed on the notice, so each new notice restarts the effect. showSnackbar suspends until the
    // snackbar is dismissed or times out, and only then is the notice cleared. If the notice
    // changes mid-display, this run is cancelled before consumeNotice and the new notice is shown
    // instead.
    LaunchedEffect(state.notice) {
        state.notice?.let {
            snackbar.showSnackbar(it)
            vm.consumeNotice()
        }
    }

    // The dialogs are emitted after the Scaffold, so they overlay the whole screen rather than
    // sitting inside its padded content.
    Scaffold(
        topBar = { PcTopBar(stringResource(R.string.findme_title), onBack = onBack) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { p ->
        PullToRefreshBox(
            isRefreshing = state.loading && state.jobs.isNotEmpty(),
            onRefresh = vm::refresh,
            modifier = Modifier.fillMaxSize().padding(p),
        ) {
            // Order matters: loading is checked before error, and the full-screen spinner, error
            // and empty states only apply to an empty list. Once jobs are loaded, a refresh or an
            // error leaves the list on screen, the error in a banner above it, and the pull
            // indicator shows the reload.
            when {
                state.loading && state.jobs.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator()
                }
                // This branch is reached only when not loading, because the loading case is tested
                // first.
                state.error != null && state.jobs.isEmpty() -> PcErrorState(state.error, onRetry = { vm.refresh() })
                state.jobs.isEmpty() -> PcEmptyState(stringResource(R.string.findme_empty))
                else -> LazyColumn(
                    // Extra bottom padding so the last card clears the navigation bar.
                    contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The banner goes in as the first lazy item, so it scrolls away with the list
                    // instead of being pinned.
                    state.error?.let { err ->
                        item { ErrorBanner(err.toUserMessage(ctx), onRetry = vm::refresh) }
                    }
                    // Keying by job id ties each card's remembered swipe state to its job, so
                    // removing or reordering jobs does not hand one card's state to another.
                    items(state.jobs, key = { it.id }) { job ->
                        HeldJobCard(
                            job = job,
                            locale = locale,
                            busy = state.busyId == job.id,
                            onRelease = { vm.askRelease(job) },
                            onCancel = { vm.askCancel(job) },
                            // Swipe is an accelerator for the SAME actions; the
                            // confirm dialogs remain the safety gate.
                            onSwipeRelease = { vm.askRelease(job) },
                            onSwipeCancel = { vm.askCancel(job) },
                        )
                    }
                }
            }
        }
    }

    // ── Release dialog: use the originally chosen printer or pick another ───
    state.pickFor?.let { job ->
        AlertDialog(
            onDismissRequest = vm::dismissDialogs,
            confirmButton = {},
            dismissButton = { TextButton(onClick = vm::dismissDialogs) { Text(stringResource(R.string.common_cancel)) } },
            title = { Text(stringResource(R.string.findme_pick_printer)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A null printer name stands for the "any printer" choice, as opposed to the
                    // named printers listed below it.
                    TextButton(onClick = { vm.release(job.id, null, released) }) {
                        Text(stringResource(R.string.findme_any_printer))
                    }
                    // Printers with a null name are skipped, since release takes a name and such a
                    // printer could not be targeted.
                    state.printers.forEach { p ->
                        val name = p.printerName ?: return@forEach
                        TextButton(onClick = { vm.release(job.id, name, released) }) {
                            PrinterLabel(name, p)
                        }
                    }
                }
            },
        )
    }

    // ── Cancel confirmation ─────────────────────────────────────────────────
    state.confirmCancel?.let { job ->
        AlertDialog(
            onDismissRequest = vm::dismissDialogs,
            confirmButton = {
                Button(
                    onClick = { vm.cancel(job.id, cancelled) },
                    colors = ButtonDefaults.buttonColors(containerColor = Danger),
                ) { Text(stringResource(R.string.common_ok)) }
            },
            dismissButton = { TextButton(onClick = vm::dismissDialogs) { Text(stringResource(R.string.common_cancel)) } },
            title = { Text(stringResource(R.string.findme_confirm_cancel)) },
            text = { Text(job.documentName ?: stringResource(R.string.common_dash)) },
        )
    }
}

/**
 * A single held job: its name, user, received time and hold reason, plus Cancel and Release
 * buttons. Swiping the card leads to the same callbacks, and busy shows a spinner in place of the
 * Release label.
 */
@Composable
private fun HeldJobCard(
    job: PrintJob,
    locale: Locale,
    busy: Boolean,
    onRelease: () -> Unit,
    onCancel: () -> Unit,
    onSwipeRelease: () -> Unit,
    onSwipeCancel: () -> Unit,
) {
    // Swiping right releases, swiping left cancels; both only trigger the action
    // and the card is never dismissed (confirmValueChange always returns false).
    SwipeToDismissBox(
        state = rememberSwipeToDismissBoxState(
            confirmValueChange = { to ->
                when (to) {
                    // The swipe state calls this when a swipe settles toward a side. The callback
                    // fires, but the lambda then returns false, so the card snaps back and stays
                    // until the job leaves the list.
                    SwipeToDismissBoxValue.StartToEnd -> onSwipeRelease()
                    SwipeToDismissBoxValue.EndToStart -> onSwipeCancel()
                    else -> Unit
                }
                false
            },
        ),
        backgroundContent = { findMeSwipeBackground() },
    ) {
        // The 16.dp corner radius matches the background drawn behind the card while it is swiped.
        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
            Column(Modifier.padding(14.dp)) {
            // The document name is capped at two lines with an ellipsis, so long file names cannot
            // grow the card without bound.
            PcTypography.ModalTitle.Text(
                job.documentName ?: stringResource(R.string.common_dash),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            // A missing user falls back to the shared dash string, the same fallback used for the
            // document name.
            PcTypography.Caption.Text(job.userName ?: stringResource(R.string.common_dash))
            Spacer(Modifier.height(2.dp))
            // The time line is left out entirely when receivedAt is null, rather than showing a
            // placeholder.
            job.receivedAt?.let { PcTypography.Caption.Text(formatTimestamp(it, locale)) }
            if (!job.holdReason.isNullOrBlank()) {
                Spacer(Modifier.height(6.dp))
                // Underscores become spaces and only the first character is uppercased, so a value
                // like job_held_here becomes "Job held here".
                PcStatusPill(
                    text = job.holdReason.replace('_', ' ').replaceFirstChar { it.uppercase() },
                    tone = PillTone.Warning,
                )
            }
            // This spacing is added whether or not the hold-reason pill was shown, so the action
            // row always sits 10.dp below the last text.
            Spacer(Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // busy disables both so a double-tap can't double-fire.
                TextButton(onClick = onCancel, enabled = !busy) {
                    Text(stringResource(R.string.common_cancel), color = Danger)
                }
                Spacer(Modifier.width(8.dp))
                // Release also carries the progress spinner, sized down to 16.dp so it fits inside
                // the button.
                Button(onClick = onRelease, enabled = !busy) {
                    if (busy) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.onPrimary,
                        )
                    } else {
                        Text(stringResource(R.string.findme_release))
                    }
                }
            }
        }
    }
    }
}

/** Behind a card being swiped: release at the start side, cancel at the end side. */
@Composable
private fun findMeSwipeBackground() {
    // The row fills the whole swipe area and is drawn in the card's corner shape, so it lines up
    // with the card as the card slides.
    Row(
        Modifier.fillMaxSize().background(Slate100, RoundedCornerShape(16.dp)).padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the release label take the free width, which pushes the cancel label to
        // the end side. This mirrors StartToEnd releasing and EndToStart cancelling.
        Text(stringResource(R.string.findme_release), color = Success, modifier = Modifier.weight(1f))
        Text(stringResource(R.string.common_cancel), color = Danger)
    }
}

/** A printer in the release dialog: its name, and its site below when there is one. */
@Composable
private fun PrinterLabel(name: String, printer: PrinterInfo) {
    Column {
        Text(name)
        // The site caption appears only when siteName is both non-null and not blank, so an empty
        // site leaves just the name.
        printer.siteName?.takeIf { it.isNotBlank() }?.let { PcTypography.Caption.Text(it) }
    }
}
