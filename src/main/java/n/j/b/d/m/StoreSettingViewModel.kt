package n.j.b.d.m

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel

/**
 * Which home tutorials the user has already seen, kept in the app's tutorial preferences.
 */
class StoreSettingViewModel(private val tutorialPrefs: SharedPreferences) : ViewModel() {

    fun isTutorialShown(key: String): Boolean = tutorialPrefs.getBoolean(key, false)

    fun markTutorialShown(key: String) {
        tutorialPrefs.edit().putBoolean(key, true).apply()
    }
}
