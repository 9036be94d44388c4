package ps.extreme.printcontrol.ui.home

import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale
import ps.extreme.printcontrol.LocalVmFactory
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.ui.components.HairlineDivider
import ps.extreme.printcontrol.ui.components.LowCreditBanner
import ps.extreme.printcontrol.ui.components.PcPrimaryButton
import ps.extreme.printcontrol.ui.components.PcTopBar
import ps.extreme.printcontrol.ui.components.QuotaHeroCard
import ps.extreme.printcontrol.ui.theme.Cyan
import ps.extreme.printcontrol.ui.theme.Navy
import ps.extreme.printcontrol.ui.theme.Orange

/**
 * Shows one of three states: a spinner while the first load has no quota yet, an error with a
 * retry button when loading ended without a quota, or the quota list once a quota exists.
 */
@Composable
fun HomeScreen(
  displayName: String,
  onFindMe: () -> Unit,
  onPrinters: () -> Unit,
  onSend: () -> Unit,
  vm: HomeViewModel = viewModel(factory = LocalVmFactory.current)
) {
  val state by vm.state.collectAsStateWithLifecycle()
  val ctx = LocalContext.current
  // Uses the first configured locale, falling back to the JVM default, and passes it to the quota
  // card and banner.
  val locale = ctx.resources.configuration.locales[0] ?: Locale.getDefault()

  val quota = state.quota
  // The quota's name wins only when it is not blank, then the passed-in name, then a dash. For
  // example, a quota name of "  " and a passed-in name of "" shows "—".
  val name = quota?.displayName?.takeIf { it.isNotBlank() } ?: displayName.ifBlank { "—" }

  Scaffold(
    topBar = {
      PcTopBar(stringResource(id = R.string.app_name), vm::logout)
    }
  ) { padding ->
    PullToRefreshBox(
      isRefreshing = state.loading && quota != null,
      onRefresh = vm::refresh,
      modifier = Modifier
        .fillMaxSize()
        .padding(padding)
    ) {
      // The full-screen spinner appears only before any quota arrives. Later reloads keep the list
      // visible and use the pull indicator instead, since isRefreshing also requires a quota.
      if (quota == null && state.loading) {
        Box(
          modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
          contentAlignment = Alignment.Center
        ) {
          CircularProgressIndicator()
        }
      } else if (quota == null) {
        Box(
          modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
          contentAlignment = Alignment.Center
        ) {
          Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
              text = state.error ?: stringResource(id = R.string.eula_load_failed),
              color = MaterialTheme.colorScheme.error,
              textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(14.dp))
            PcPrimaryButton(
              label = stringResource(id = R.string.cd_refresh),
              onClick = vm::refresh,
              modifier = Modifier.fillMaxWidth(0.7f)
            )
          }
        }
      } else {
        LazyColumn(
          modifier = Modifier.fillMaxSize(),
          contentPadding = PaddingValues(horizontal = 18.dp, vertical = 12.dp),
          verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
          item {
            Column {
              Text(
                text = stringResource(id = R.string.home_greet, name),
                style = MaterialTheme.typography.titleLarge,
                color = Navy,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Black
              )
              Text(
                text = stringResource(id = R.string.home_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = Navy.copy(alpha = 0.6f)
              )
            }
          }

          // The limits are read once so the hero card and the low-credit banner get the same
          // values.
          val softLimit = quota.softLimit
          val hardLimit = quota.hardLimit
          // Only render the quota hero card when at least one limit is set.
          if (softLimit > 0 || hardLimit > 0) {
            item {
              QuotaHeroCard(
                used = quota.color,
                mono = quota.mono,
                softLimit = softLimit,
                hardLimit = hardLimit,
                locale = locale,
                modifier = Modifier.fillMaxWidth()
              )
            }
          }

          // This check is separate from the limit check above, so the banner can show even when
          // both limits are zero and the hero card is hidden.
          if (quota.lowCredit) {
            item { LowCreditBanner(softLimit = softLimit, hardLimit = hardLimit, locale = locale) }
          }

          item { HairlineDivider() }

          item {
            Text(
              text = stringResource(id = R.string.home_quick_actions),
              style = MaterialTheme.typography.labelLarge,
              color = Navy.copy(alpha = 0.6f),
              fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
            )
          }

          item {
            // Equal weights split the row width evenly between the two shortcuts.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
              ShortcutCard(
                modifier = Modifier.weight(1f),
                icon = Icons.Filled.LocationOn,
                label = stringResource(id = R.string.findme_title),
                tint = Cyan,
                onClick = onFindMe
              )
              ShortcutCard(
                modifier = Modifier.weight(1f),
                icon = Icons.Filled.Print,
                label = stringResource(id = R.string.printers_title),
                tint = Orange,
                onClick = onPrinters
              )
            }
          }

          item {
            HairlineDivider()
            Spacer(Modifier.height(6.dp))
            Text(
              text = stringResource(id = R.string.intro_body),
              style = MaterialTheme.typography.bodySmall,
              color = Navy.copy(alpha = 0.5f)
            )
          }
        }
      }
    }
  }
}

/**
 * The tint colours the icon and, at 8% alpha, the card background.
 */
@Composable
private fun ShortcutCard(
  modifier: Modifier,
  icon: ImageVector,
  label: String,
  tint: Color,
  onClick: () -> Unit
) {
  // The click is on the card itself, so a tap anywhere on it triggers the action.
  Card(
    modifier = modifier.clickable(onClick = onClick),
    shape = RoundedCornerShape(16.dp),
    colors = CardDefaults.cardColors(containerColor = tint.copy(alpha = 0.08f))
  ) {
    Column(
      modifier = Modifier.padding(14.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp),
      horizontalAlignment = Alignment.Start
    ) {
      // No content description is set because the label text beside the icon already names the
      // action.
      Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.size(26.dp),
        tint = tint
      )
      Text(
        text = label,
        color = Navy,
        style = MaterialTheme.typography.labelLarge
      )
    }
  }
}
