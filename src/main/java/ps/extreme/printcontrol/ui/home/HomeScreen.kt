/*
 * Builds the home screen and a reusable shortcut card. HomeScreen collects HomeViewModel state,
 * works out a locale and a display name, and passes them with the callbacks to HomeScreenContent
 * inside a Scaffold and a pull-to-refresh box. The top bar's action and the refresh gesture go
 * straight to the view model's logout and refresh. ShortcutCard draws a tinted, clickable card
 * with an icon above a label.
 */
package ps.extreme.printcontrol.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale
import ps.extreme.printcontrol.LocalVmFactory
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.ui.components.PcTopBar
import ps.extreme.printcontrol.ui.theme.Navy

/**
 * The top bar and pull-to-refresh around HomeScreenContent, which shows a spinner while the first
 * load has no quota yet, and otherwise the greeting, any error with a retry, and the quota cards.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
  displayName: String,
  onFindMe: () -> Unit,
  onPrinters: () -> Unit,
  onSend: () -> Unit,
  vm: HomeViewModel = viewModel(factory = LocalVmFactory.current)
) {
  // Collection pauses while the lifecycle is below STARTED. The State object itself, not its
  // value, is handed to the content, which reads it there.
  val state = vm.state.collectAsStateWithLifecycle()
  val ctx = LocalContext.current
  // Takes the first configured locale and falls back to the JVM default when none is returned.
  val locale = ctx.resources.configuration.locales[0] ?: Locale.getDefault()

  val quota = state.value.quota
  // A non-blank name from the quota wins, then the passed name, then a dash. For example, a quota
  // name of "  " with a passed name of "" gives "—".
  val name = quota?.displayName?.takeIf { it.isNotBlank() } ?: displayName.ifBlank { "—" }

  Scaffold(
    topBar = {
      PcTopBar(stringResource(id = R.string.app_name), vm::logout)
    }
  ) { padding ->
    PullToRefreshBox(
      isRefreshing = state.value.loading && quota != null,
      onRefresh = vm::refresh,
      modifier = Modifier
        .fillMaxSize()
        .padding(padding)
    ) {
      HomeScreenContent(quota, state, name, ctx, vm, locale, onFindMe, onPrinters, onSend)
    }
  }
}

@Composable
internal fun ShortcutCard(
  modifier: Modifier,
  icon: ImageVector,
  label: String,
  tint: Color,
  onClick: () -> Unit
) {
  // The whole card takes the click, and its background is the tint at 8% alpha.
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
      Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.size(26.dp),
        tint = tint
      )
      // The label stays Navy whatever the tint, while the icon takes the full tint.
      Text(
        text = label,
        color = Navy,
        style = MaterialTheme.typography.labelLarge
      )
    }
  }
}
