package app.core.data.preference.repository

import android.content.Context
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Observable
import lib.module.domain.user.model.LoginResult

/**
 * The signed-in user's profile and the phone last used to log in on this device, kept in the app's
 * preferences.
 */
class UserPreferenceDataRepository(context: Context) {

    private val prefs = context.getSharedPreferences("user_preference", Context.MODE_PRIVATE)

    var user: LoginResult?
        get() = prefs.getString("user", null)?.let { Gson().fromJson(it, LoginResult::class.java) }
        set(value) = prefs.edit()
            .putString("user", value?.let { Gson().toJson(it) })
            .putString("phone", value?.phone ?: prefs.getString("phone", null))
            .apply()

    fun isPhoneRegistered(phoneNumber: String): Observable<Boolean> =
        Observable.fromCallable { prefs.getString("phone", null) == phoneNumber }
}
