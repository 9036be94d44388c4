/*
 * Renders the account page from one state value exposed by the view model: read-only profile
 * fields, a language choice, an editable API address with a save button, and a sign-out action
 * behind a confirmation dialog. Every user action goes to a view model method, and the screen
 * redraws only from the collected state, so no value is changed locally. One-shot notices arrive
 * through the state, are shown as snackbars, and are then handed back to the view model to clear.
 */
package ps.extreme.printcontrol.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.LocalVmFactory
import ps.extreme.printcontrol.ui.components.ErrorBanner
import ps.extreme.printcontrol.ui.theme.Danger
import ps.extreme.printcontrol.ui.theme.Navy

/**
 * The view model defaults to one built with the factory from LocalVmFactory, so a caller can pass
 * its own instance instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountScreen(vm: AccountViewModel = viewModel(factory = LocalVmFactory.current)) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so
    // updates are not drawn while the screen is in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    // Remembered so the same host survives recompositions, because a fresh host each time would
    // drop a snackbar that is already showing.
    val snack = remember { SnackbarHostState() }
    val p = state.profile
    // Keyed on the notice, so the effect restarts for each new notice and does nothing when it is
    // null. showSnackbar suspends until the snackbar is dismissed or times out, so consumeNotice
    // runs only after that. If the notice changes first, this run is cancelled and never consumes
    // the old one.
    LaunchedEffect(state.notice) {
        state.notice?.let { snack.showSnackbar(it); vm.consumeNotice() }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.nav_account)) }) },
        snackbarHost = { SnackbarHost(snack) }
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The banner appears above the fields only while state.error is non-null.
            state.error?.let { ErrorBanner(it) }
            // Profile fields are read-only here.
            InfoRow(stringResource(R.string.account_org), p?.orgCode)
            InfoRow(stringResource(R.string.account_tenant), p?.tenantName)
            InfoRow(stringResource(R.string.account_username), p?.userName)
            InfoRow(stringResource(R.string.account_email), p?.email)

            // ── Language ──
            Text(stringResource(R.string.account_language), style = MaterialTheme.typography.titleMedium, color = Navy)
            // Chip selection follows state.language, so a chip lights up only after the view model
            // updates that value. A language other than "ar" or "en" leaves both chips unselected.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = state.language == "ar",
                    onClick = { vm.setLanguage("ar") },
                    label = { Text(stringResource(R.string.lang_arabic)) }
                )
                FilterChip(
                    selected = state.language == "en",
                    onClick = { vm.setLanguage("en") },
                    label = { Text(stringResource(R.string.lang_english)) }
                )
            }

            // ── API server ──
            OutlinedTextField(
                value = state.apiUrl, onValueChange = vm::onApiUrl,
                label = { Text(stringResource(R.string.login_api_url)) },
                singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            // Editing the field above only reports text through onApiUrl. saveApiUrl is called
            // only when this button is pressed.
            OutlinedButton(onClick = vm::saveApiUrl, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.account_save_url))
            }
            Text(
                stringResource(R.string.account_note),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            Spacer(Modifier.height(8.dp))
            // Pressing this calls askSignOut rather than signOut. The dialog below shows while
            // state.confirmSignOut is true, so signing out needs a second tap.
            Button(
                onClick = vm::askSignOut,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Danger)
            ) { Text(stringResource(R.string.account_sign_out)) }
        }
    }

    // Tapping outside the dialog, pressing back, or pressing Cancel all call dismissSignOut. Only
    // the confirm button calls signOut.
    if (state.confirmSignOut) {
        AlertDialog(
            onDismissRequest = vm::dismissSignOut,
            title = { Text(stringResource(R.string.account_sign_out_confirm)) },
            confirmButton = {
                Button(
                    onClick = vm::signOut,
                    colors = ButtonDefaults.buttonColors(containerColor = Danger)
                ) { Text(stringResource(R.string.account_sign_out)) }
            },
            dismissButton = {
                TextButton(onClick = vm::dismissSignOut) { Text(stringResource(R.string.common_cancel)) }
            }
        )
    }
}

/**
 * Stacks a small muted label above the value, which uses the larger Navy body style, so each
 * profile field reads as a two-line block.
 */
@Composable
private fun InfoRow(label: String, value: String?) {
    Column(Modifier.fillMaxWidth()) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // `?.takeIf { it.isNotBlank() } ?: dash` also maps "" to dash, not just null.
        // A bare ?: would show a blank row for a present-but-empty field.
        Text(value?.takeIf { it.isNotBlank() } ?: stringResource(R.string.common_dash), style = MaterialTheme.typography.bodyLarge, color = Navy)
    }
}
