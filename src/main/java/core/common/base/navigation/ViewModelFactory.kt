package core.common.base.navigation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.ixrozo.android.arch.MainApplication

/**
 * Hands out the app's navigators, as the application holds them.
 */
class ViewModelFactory(private val application: Application) {

    operator fun <T> get(clazz: Class<T>): T = (application as MainApplication).getNavigator(clazz)

    fun <T> create(clazz: Class<T>): T = get(clazz)

    /** The screen [activity] as a target that makes intents to it. */
    fun target(activity: Class<out Activity>) = Target(activity)

    class Target(private val activity: Class<out Activity>) {
        fun createIntent(context: Context) = Intent(context, activity)
    }
}
