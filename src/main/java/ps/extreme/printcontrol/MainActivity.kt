/*
 * Hosts the whole Compose UI: the activity takes the container built by App and wraps
 * PrintControlApp in the theme, providing the container's view model factory through
 * LocalVmFactory so every screen's viewModel call can build its view model.
 */
package ps.extreme.printcontrol

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.ViewModelProvider
import ps.extreme.printcontrol.ui.nav.PrintControlApp
import ps.extreme.printcontrol.ui.theme.PrintControlTheme

/** The factory that the screens' viewModel() calls use. */
val LocalVmFactory = staticCompositionLocalOf<ViewModelProvider.Factory> { error("No view model factory") }

/** An AppCompatActivity, so that AppCompatDelegate's language switch applies on every API level. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // application must be an App, whose onCreate has set container before any activity is
        // created.
        val container = (application as App).container
        setContent {
            PrintControlTheme {
                CompositionLocalProvider(LocalVmFactory provides container.viewModelFactory) {
                    PrintControlApp(container.session)
                }
            }
        }
    }
}
