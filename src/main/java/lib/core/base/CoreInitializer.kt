package lib.core.base

import android.app.Application
import android.util.Log
import io.reactivex.rxjava3.plugins.RxJavaPlugins

/**
 * Sets up what the core library shares app-wide: errors that reach no Rx subscriber (a screen
 * closed while its call was running) are logged instead of ending the process.
 */
object CoreInitializer {

    fun initialize(application: Application) {
        RxJavaPlugins.setErrorHandler { Log.w(application.packageName, "Undelivered error", it) }
    }
}
