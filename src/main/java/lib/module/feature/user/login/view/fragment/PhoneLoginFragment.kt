/*
 * Takes a phone number and asks the shared LoginViewModel whether it is registered. On yes, it
 * stores the number as username, clears otpSecret and sets otpCountData to 1 for whoever observes
 * it. On no, or on failure, it writes the reason into the error line. That line first shows
 * viewModel.otpSecret when the view is created.
 */
package lib.module.feature.user.login.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.user.authorize.presentation.viewmodel.LoginViewModel
import com.ixrozo.common.error.http.ExtendableIoError
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Login step 0: the phone number. A registered number moves on to the password step; the reason
 * of the last refused login, if any, is shown here.
 */
class PhoneLoginFragment : Fragment(R.layout.fragment_phone_login) {

    private val viewModel: LoginViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val phone = view.findViewById<EditText>(R.id.et_phone)
        val error = view.findViewById<TextView>(R.id.tv_phone_error)
        val next = view.findViewById<Button>(R.id.btn_phone_next)
        // Whatever otpSecret holds appears when the view is created. A successful check sets it to
        // "", so a later return here shows an empty line.
        error.text = viewModel.otpSecret
        next.setOnClickListener {
            // Trimmed, so input of only spaces counts as empty and surrounding spaces never reach
            // the check.
            val number = phone.text.toString().trim()
            if (number.isEmpty()) {
                error.setText(R.string.error_phone_empty)
                return@setOnClickListener
            }
            viewModel.checkPhoneRegistered(number).observe(viewLifecycleOwner) {
                // Disabled while the check is loading, so repeated taps do not start overlapping
                // checks.
                next.isEnabled = it !is Resource.Loading
                when (it) {
                    is Resource.Success -> if (it.data) {
                        viewModel.username = number
                        viewModel.otpSecret = ""
                        viewModel.otpCountData.value = 1
                    } else {
                        error.setText(R.string.error_phone_not_registered)
                    }
                    is Resource.Failure -> error.text =
                        (it.error as? ExtendableIoError)?.errorMessage ?: getString(R.string.error_general)
                    else -> error.text = ""
                }
            }
        }
    }

    companion object {
        fun newInstance() = PhoneLoginFragment()
    }
}
