/*
 * Builds the app's shared objects once from an Application: a session store, a network module that
 * reads it, a repository over both, and a view-model factory that hands these same instances to
 * each screen. Each field uses the ones declared above it, so their order matters. The factory
 * picks a constructor by class and throws for any class it does not list.
 */
package ps.extreme.printcontrol.di

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ps.extreme.printcontrol.data.api.NetworkModule
import ps.extreme.printcontrol.data.local.SessionStore
import ps.extreme.printcontrol.data.repo.PrintControlRepository
import ps.extreme.printcontrol.ui.account.AccountViewModel
import ps.extreme.printcontrol.ui.findme.FindMeViewModel
import ps.extreme.printcontrol.ui.history.HistoryViewModel
import ps.extreme.printcontrol.ui.home.HomeViewModel
import ps.extreme.printcontrol.ui.login.LoginViewModel
import ps.extreme.printcontrol.ui.printers.PrintersViewModel
import ps.extreme.printcontrol.ui.send.SendViewModel

/**
 * Minimal dependency container with explicit wiring.
 */
class AppContainer(app: Application) {
    val session = SessionStore(app)
    /**
     * Kept private so that only the repository reaches the network layer.
     */
    private val network = NetworkModule(session)
    val repository = PrintControlRepository(network, session)
    /**
     * Every view model made by this factory shares this one repository and session, so they all
     * see the same login and settings.
     */
    val viewModelFactory: ViewModelProvider.Factory = Factory(app, repository, session)

    private class Factory(
        private val app: Application,
        private val repo: PrintControlRepository,
        private val session: SessionStore
    ) : ViewModelProvider.Factory {
        // The cast is needed because the when yields a concrete view model, not T. It holds only
        // while each branch builds the class it tests.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> LoginViewModel(app, repo, session)
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> HomeViewModel(repo)
            modelClass.isAssignableFrom(FindMeViewModel::class.java) -> FindMeViewModel(repo)
            modelClass.isAssignableFrom(HistoryViewModel::class.java) -> HistoryViewModel(repo)
            modelClass.isAssignableFrom(PrintersViewModel::class.java) -> PrintersViewModel(repo)
            modelClass.isAssignableFrom(SendViewModel::class.java) -> SendViewModel(app, repo)
            modelClass.isAssignableFrom(AccountViewModel::class.java) -> AccountViewModel(app, repo, session)
            else -> throw IllegalArgumentException("Unknown ViewModel ${modelClass.name}")
        } as T
    }
}
