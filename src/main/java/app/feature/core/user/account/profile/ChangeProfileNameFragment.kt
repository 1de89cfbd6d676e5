/*
 * Changes the agent's name. Submitting sends the new name together with the password verification
 * id from the arguments, then fetches the user again. Only after both succeed does it show a toast
 * and close. The field starts with the stored name.
 */
package app.feature.core.user.account.profile

import android.widget.Toast
import androidx.core.os.bundleOf
import app.core.data.preference.repository.UserPreferenceDataRepository
import app.core.main.user.profile.UserInteractor
import app.feature.main.user.account.fragment.AccountInputFragment
import com.ixrozo.android.R
import com.ixrozo.data.user.api.UserApi
import com.ixrozo.design.atom.input.BigInputCustomView
import org.koin.android.ext.android.inject

/**
 * The agent's new name, saved with the id of the password check that came before.
 */
class ChangeProfileNameFragment : AccountInputFragment() {

    private val userApi: UserApi by inject()
    private val userInteractor: UserInteractor by inject()
    private val userPreference: UserPreferenceDataRepository by inject()

    override fun title() = getString(R.string.title_change_name)

    override fun setupInput(input: BigInputCustomView) = input.setText(userPreference.user?.name)

    override fun submit(text: String) {
        // A missing id is sent as an empty string.
        val id = requireArguments().getString("PASSWORD_VERIFICATION_ID").orEmpty()
        // flatMap starts the fetch only after the change call emits, so the refetch happens after
        // the server has taken the new name.
        call(userApi.changeProfile(mapOf("name" to text, "passwordVerificationId" to id)).flatMap { userInteractor.fetchUser() }) {
            Toast.makeText(requireContext(), R.string.message_name_changed, Toast.LENGTH_LONG).show()
            requireActivity().finish()
        }
    }

    companion object {
        fun newInstance(passwordVerificationId: String?) =
            ChangeProfileNameFragment().apply { arguments = bundleOf("PASSWORD_VERIFICATION_ID" to passwordVerificationId) }
    }
}
