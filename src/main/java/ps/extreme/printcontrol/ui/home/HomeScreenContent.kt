/*
 * Renders the home screen body inside a Box: a loading placeholder until a first quota exists,
 * otherwise a scrolling column with a greeting, optional error and blocked banners, the quota
 * card, three shortcut cards and one card per account. Data comes in through quota and the
 * HomeUiState held in state. Taps leave through the three navigation callbacks, and the error
 * banner's retry goes back to vm.refresh. Because quota is passed apart from state, content that
 * has already loaded stays on screen while a new load runs.
 */
package ps.extreme.printcontrol.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Locale
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.data.model.QuotaResponse
import ps.extreme.printcontrol.ui.components.BlockedBanner
import ps.extreme.printcontrol.ui.components.ErrorBanner
import ps.extreme.printcontrol.ui.components.LoadingBox
import ps.extreme.printcontrol.ui.theme.Indigo
import ps.extreme.printcontrol.ui.theme.Navy
import ps.extreme.printcontrol.ui.theme.Orange
import ps.extreme.printcontrol.ui.util.toUserMessage

@Composable
internal fun BoxScope.HomeScreenContent(
    quota: QuotaResponse?,
    state: State<HomeUiState>,
    name: String,
    ctx: Context,
    vm: HomeViewModel,
    locale: Locale,
    onFindMe: () -> Unit,
    onPrinters: () -> Unit,
    onSend: () -> Unit,
) {
    // The placeholder replaces everything only when there is nothing to show. With loading=true
    // and a non-null quota, the column is still drawn with the old values. With loading=false and
    // a null quota, the code also falls through to the column.
    if (state.value.loading && quota == null) {
        LoadingBox()
    } else {
        // verticalScroll comes before padding, so the 16.dp inset scrolls with the content instead
        // of staying as a fixed frame.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                text = stringResource(R.string.home_greeting, name),
                style = MaterialTheme.typography.headlineMedium,
                color = Navy,
            )

            // The error appears above the content rather than in place of it. It is turned into
            // text using ctx, and its retry action is bound to vm.refresh.
            state.value.error?.let { err ->
                ErrorBanner(err.toUserMessage(ctx), onRetry = vm::refresh)
            }

            // Comparing with true treats a null quota as not blocked, so this banner only shows
            // once a quota has loaded.
            if (quota?.isBlocked == true) {
                BlockedBanner(stringResource(R.string.home_blocked))
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            ) {
                // This card is drawn even when quota is null, for example after a failed first
                // load, so HomeQuotaContent receives the null.
                with(HomeQuotaContent(quota, locale)) { invoke() }
            }

            // Each card gets weight 1f, so the three split the row width equally after the two
            // 10.dp gaps.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                ShortcutCard(
                    Modifier.weight(1f),
                    Icons.Outlined.QrCode2,
                    stringResource(R.string.home_shortcut_find_me),
                    Orange,
                    onFindMe,
                )
                ShortcutCard(
                    Modifier.weight(1f),
                    Icons.Outlined.Print,
                    stringResource(R.string.home_shortcut_printers),
                    Indigo,
                    onPrinters,
                )
                ShortcutCard(
                    Modifier.weight(1f),
                    Icons.Outlined.CloudUpload,
                    stringResource(R.string.home_shortcut_send),
                    Navy,
                    onSend,
                )
            }

            // A null quota and an empty account list are handled the same way. Both hide the
            // heading and the cards, so no accounts title is ever shown alone.
            val accounts = quota?.accounts ?: emptyList()
            if (accounts.isNotEmpty()) {
                Text(
                    stringResource(R.string.home_accounts),
                    style = MaterialTheme.typography.titleMedium,
                    color = Navy,
                )
                // One card is drawn per account, in the order the list gives.
                accounts.forEach { acc ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        AccountInfo(acc)
                    }
                }
            }

            // With the 14.dp column spacing before it and the 16.dp padding after it, this gives
            // the end of the scroll extra room below the last card.
            Spacer(Modifier.height(8.dp))
        }
    }
}
