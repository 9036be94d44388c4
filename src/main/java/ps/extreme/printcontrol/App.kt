/*
 * Builds the single AppContainer in onCreate and exposes it read-only to activities through
 * container.
 */
package ps.extreme.printcontrol

import android.app.Application
import ps.extreme.printcontrol.di.AppContainer

class App : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
