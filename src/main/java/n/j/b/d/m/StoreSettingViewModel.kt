package n.j.b.d.m

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Which home tutorials the user has already seen, kept in the app's preferences.
 */
class StoreSettingViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs = application.getSharedPreferences("tutorials", Application.MODE_PRIVATE)

    fun isTutorialShown(key: String): Boolean = prefs.getBoolean(key, false)

    fun markTutorialShown(key: String) {
        prefs.edit().putBoolean(key, true).apply()
    }
}
