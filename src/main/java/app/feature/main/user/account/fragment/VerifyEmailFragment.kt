/*
 * The email-change step asks for the numeric code sent to the address in the arguments. It sends
 * the code with the stored verification id and refetches the user, then shows a toast and ends the
 * activity with RESULT_OK.
 */
package app.feature.main.user.account.fragment

import android.app.Activity
import android.text.InputType
import android.widget.Toast
import androidx.core.os.bundleOf
import app.core.main.user.profile.UserInteractor
import com.ixrozo.android.R
import com.ixrozo.data.user.api.UserApi
import com.ixrozo.design.atom.input.BigInputCustomView
import org.koin.android.ext.android.inject

/**
 * The code sent to the new email; a right one makes it the account's email.
 */
class VerifyEmailFragment : AccountInputFragment() {

    private val userApi: UserApi by inject()
    private val userInteractor: UserInteractor by inject()

    /**
     * A missing EMAIL argument is read as an empty string.
     */
    private val email get() = requireArguments().getString("EMAIL").orEmpty()

    override fun title() = getString(R.string.title_verify_email, email)

    override fun setupInput(input: BigInputCustomView) = input.setInputType(InputType.TYPE_CLASS_NUMBER)

    override fun submit(text: String) {
        // Text that is not an integer, such as 12a4, shows the empty-code error and sends no
        // request.
        val otp = text.toIntOrNull() ?: return input.setError(getString(R.string.error_otp_code_empty))
        val id = requireArguments().getString("EMAIL_VERIFICATION_ID").orEmpty()
        // flatMap makes the success block wait until fetchUser emits after changeEmail succeeds.
        call(userApi.changeEmail(email, id, otp).flatMap { userInteractor.fetchUser() }) {
            Toast.makeText(requireContext(), R.string.message_email_changed, Toast.LENGTH_LONG).show()
            requireActivity().run {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    companion object {
        fun newInstance(emailVerificationId: String?, email: String?) =
            VerifyEmailFragment().apply { arguments = bundleOf("EMAIL_VERIFICATION_ID" to emailVerificationId, "EMAIL" to email) }
    }
}
