/*
 * The password step sends the typed password to verifyPassword and passes the returned
 * verification id to the host activity.
 */
package app.feature.main.user.account.fragment

import android.text.InputType
import app.feature.main.user.account.listener.PasswordVerificationListener
import com.ixrozo.android.R
import com.ixrozo.data.user.api.UserApi
import com.ixrozo.design.atom.input.BigInputCustomView
import org.koin.android.ext.android.inject

/**
 * The signed-in agent's current password, checked before a profile change.
 */
class VerifyPasswordFragment : AccountInputFragment() {

    private val userApi: UserApi by inject()

    override fun title() = getString(R.string.title_password)

    override fun setupInput(input: BigInputCustomView) {
        // Masks the text, and the toggle lets the user reveal it.
        input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        input.setPasswordToggle(true)
    }

    /**
     * The host activity must implement PasswordVerificationListener, or the cast throws when a
     * check succeeds.
     */
    override fun submit(text: String) =
        call(userApi.verifyPassword(text).map { it.body()!!.id }) { (activity as PasswordVerificationListener).onPasswordVerified(it) }

    companion object {
        fun newInstance() = VerifyPasswordFragment()
    }
}
