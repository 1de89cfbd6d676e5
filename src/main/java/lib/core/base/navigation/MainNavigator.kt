package lib.core.base.navigation

import android.content.Context
import android.content.Intent

/**
 * Intents to the app's main screens.
 */
interface MainNavigator {

    fun homeIntent(context: Context): Intent

    fun loginIntent(context: Context): Intent

    fun landingIntent(context: Context): Intent
}
