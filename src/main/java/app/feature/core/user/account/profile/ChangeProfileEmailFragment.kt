/*
 * Takes a new email in the shared account input screen. Submitting requests a code for that
 * address. The response's id and the address then open VerifyEmailActivity, and a RESULT_OK from
 * it closes this screen too. The field starts with the stored user's email.
 */
package app.feature.core.user.account.profile

import android.app.Activity
import android.content.Intent
import android.text.InputType
import app.core.data.preference.repository.UserPreferenceDataRepository
import app.feature.main.user.account.fragment.AccountInputFragment
import com.ixrozo.android.R
import com.ixrozo.android.user.account.activity.VerifyEmailActivity
import com.ixrozo.data.user.api.UserApi
import com.ixrozo.design.atom.input.BigInputCustomView
import org.koin.android.ext.android.inject

/**
 * The agent's new email: a code goes there, and the verify step saves it.
 */
class ChangeProfileEmailFragment : AccountInputFragment() {

    private val userApi: UserApi by inject()
    private val userPreference: UserPreferenceDataRepository by inject()

    override fun title() = getString(R.string.title_change_email)

    override fun setupInput(input: BigInputCustomView) {
        input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        input.setText(userPreference.user?.email)
    }

    /**
     * body()!!.id throws when the response has no body, which fails the stream instead of opening
     * the verify screen.
     */
    override fun submit(text: String) = call(userApi.requestEmailOTP(text).map { it.body()!!.id }) {
        startActivityForResult(VerifyEmailActivity.createIntent(requireContext(), text, it), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 ties this result to the verify activity started above. A cancelled or
        // other result leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) requireActivity().finish()
    }

    companion object {
        fun newInstance() = ChangeProfileEmailFragment()
    }
}
