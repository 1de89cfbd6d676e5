package core.common.base.navigation

import android.app.Application
import com.ixrozo.android.arch.MainApplication

/**
 * Hands out the app's navigators, as the application holds them.
 */
class ViewModelFactory(private val application: Application) {

    operator fun <T> get(clazz: Class<T>): T = (application as MainApplication).getNavigator(clazz)

    fun <T> create(clazz: Class<T>): T = get(clazz)
}
