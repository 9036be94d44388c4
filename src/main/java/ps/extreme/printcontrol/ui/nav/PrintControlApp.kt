/*
 * Chooses between the sign-in screen and the signed-in tabs, and runs the tabs as a bottom bar
 * over a NavHost. Every tab tap and every home shortcut goes through open, which keeps Home at the
 * base of the stack with at most one destination above it and brings back each destination's saved
 * state.
 */
package ps.extreme.printcontrol.ui.nav

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ps.extreme.printcontrol.LocalVmFactory
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.data.local.SessionStore
import ps.extreme.printcontrol.ui.account.AccountScreen
import ps.extreme.printcontrol.ui.findme.FindMeScreen
import ps.extreme.printcontrol.ui.history.HistoryScreen
import ps.extreme.printcontrol.ui.home.HomeScreen
import ps.extreme.printcontrol.ui.login.LoginScreen
import ps.extreme.printcontrol.ui.printers.PrintersScreen
import ps.extreme.printcontrol.ui.send.SendScreen

/**
 * The list order is the bar order from start to end; each entry pairs a route with a label string
 * and an outlined icon.
 */
private val tabs = listOf(
    Tab(Routes.Home, R.string.nav_home, Icons.Outlined.Home),
    Tab(Routes.Send, R.string.nav_send, Icons.Outlined.CloudUpload),
    Tab(Routes.Printers, R.string.nav_printers, Icons.Outlined.Print),
    Tab(Routes.History, R.string.nav_history, Icons.Outlined.History),
    Tab(Routes.FindMe, R.string.nav_find_me, Icons.Outlined.QrCode2),
    Tab(Routes.Account, R.string.nav_account, Icons.Outlined.AccountCircle),
)

/**
 * The app root: sign-in while there is no session (also after sign-out or a 401), else the tabs.
 * Each signed-in period moves the sign-in view model's key on, so the next sign-in screen gets a new
 * one seeded from the session, while a recreate (such as a language switch) keeps the current one.
 */
@Composable
internal fun PrintControlApp(session: SessionStore) {
    val signedIn by session.signedIn.collectAsState()
    // rememberSaveable keeps period through an activity recreate, so the login key, and with it
    // the sign-in view model, survives a language switch.
    var period by rememberSaveable { mutableIntStateOf(0) }
    if (signedIn) {
        // Runs each time the signed-in branch enters composition, so the first sign-in moves
        // period from 0 to 1 and a later sign-out builds the sign-in screen under key login1.
        LaunchedEffect(Unit) { period++ }
        MainTabs(session)
    } else LoginScreen(viewModel(key = "login$period", factory = LocalVmFactory.current))
}

@Composable
private fun MainTabs(session: SessionStore) {
    // The controller lives inside MainTabs, so signing out drops it and the next sign-in starts
    // again at Home.
    val nav = rememberNavController()
    // Null before the graph is set, which selects no tab.
    val current = nav.currentBackStackEntryAsState().value?.destination?.route
    Scaffold(
        bottomBar = {
            NavigationBar {
                tabs.forEach { tab ->
                    NavigationBarItem(
                        selected = current == tab.route,
                        onClick = { nav.open(tab.route) },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(stringResource(tab.labelRes), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    )
                }
            }
        },
    ) { pad ->
        NavHost(nav, startDestination = Routes.Home, modifier = Modifier.padding(pad)) {
            // The name is read from the stored profile when Home composes; without a stored user
            // it is empty.
            composable(Routes.Home) {
                HomeScreen(
                    displayName = session.user?.displayName.orEmpty(),
                    onFindMe = { nav.open(Routes.FindMe) },
                    onPrinters = { nav.open(Routes.Printers) },
                    onSend = { nav.open(Routes.Send) },
                )
            }
            composable(Routes.Send) { SendScreen() }
            // Printers and Find Me receive an onBack that pops the stack, which after open lands
            // on Home.
            composable(Routes.Printers) { PrintersScreen(onBack = { nav.popBackStack() }) }
            composable(Routes.History) { HistoryScreen() }
            composable(Routes.FindMe) { FindMeScreen(onBack = { nav.popBackStack() }) }
            composable(Routes.Account) { AccountScreen() }
        }
    }
}

private fun NavHostController.open(route: String) = navigate(route) {
    // Clearing the stack down to Home with saveState keeps the destination being left restorable;
    // for Home, Send, then History the stack is Home, History, and Back returns to Home.
    popUpTo(Routes.Home) { saveState = true }
    // A tap on the tab already shown does not push a second copy.
    launchSingleTop = true
    // Restores the state saved when this destination was last cleared by open.
    restoreState = true
}
