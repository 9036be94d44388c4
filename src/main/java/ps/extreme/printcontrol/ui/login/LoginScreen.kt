/*
 * Shows the sign-in form and turns every edit and tap into a LoginViewModel call; it draws only
 * from the view model's state flow, so each field shows the stored value and typing appears once
 * the view model updates that state. By default the view model comes from the shared factory,
 * while PrintControlApp passes one keyed per signed-in period. Branding texts sit above the fields
 * and the footer below the button.
 */
package ps.extreme.printcontrol.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ps.extreme.printcontrol.LocalVmFactory
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.ui.theme.Danger
import ps.extreme.printcontrol.ui.theme.Navy
import ps.extreme.printcontrol.ui.theme.Orange

@Composable
fun LoginScreen(vm: LoginViewModel = viewModel(factory = LocalVmFactory.current)) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started and
    // recomposes on each new state.
    val state by vm.state.collectAsStateWithLifecycle()

    // Scrolling comes before padding, so the padding belongs to the scrolled content and the whole
    // form stays reachable on small screens or with the keyboard open.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Image(painterResource(R.drawable.extreme_mark), contentDescription = stringResource(R.string.content_logo), modifier = Modifier.size(56.dp))
        Text(stringResource(R.string.login_kicker), color = Orange, style = MaterialTheme.typography.labelLarge)
        Text(stringResource(R.string.login_headline), color = Navy, style = MaterialTheme.typography.headlineLarge)
        Text(stringResource(R.string.login_lead), color = MaterialTheme.colorScheme.onSurfaceVariant)

        OutlinedTextField(
            value = state.orgCode, onValueChange = vm::onOrg,
            label = { Text(stringResource(R.string.login_org_code)) },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.identifier, onValueChange = vm::onIdentifier,
            label = { Text(stringResource(R.string.login_identifier)) },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
        )
        // The PIN is masked and asks for a numeric password keyboard.
        OutlinedTextField(
            value = state.pin, onValueChange = vm::onPin,
            label = { Text(stringResource(R.string.login_pin)) },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )

        TextButton(onClick = vm::toggleAdvanced) { Text(stringResource(R.string.login_advanced)) }
        // The API URL field exists only while the advanced section is toggled open; its value
        // stays in the state while hidden.
        if (state.showAdvanced) {
            OutlinedTextField(
                value = state.apiUrl, onValueChange = vm::onApiUrl,
                label = { Text(stringResource(R.string.login_api_url)) },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
        }

        Text(stringResource(R.string.login_language), color = Navy, style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is selected when state.language equals its code exactly, so a language other
            // than ar or en leaves both unselected.
            FilterChip(selected = state.language == "ar", onClick = { vm.setLanguage("ar") }, label = { Text(stringResource(R.string.lang_arabic)) })
            FilterChip(selected = state.language == "en", onClick = { vm.setLanguage("en") }, label = { Text(stringResource(R.string.lang_english)) })
        }

        // The error line appears only while the state holds a message.
        state.error?.let { Text(it, color = Danger) }
        // The button is disabled while loading, so a second tap cannot start another sign-in, and
        // its label switches to the signing-in text.
        Button(onClick = vm::submit, enabled = !state.loading, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(if (state.loading) R.string.login_signing_in else R.string.login_sign_in))
        }
        Text(stringResource(R.string.login_footer), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}
