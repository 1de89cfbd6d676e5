/*
 * Shows the phone number held as username in the shared LoginViewModel and takes the password for
 * it. A non-empty password goes to the host activity through Listener. The forgot-password link
 * opens password reset for the same username.
 */
package lib.module.feature.user.login.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.user.authorize.presentation.activity.ResetPasswordActivity
import com.ixrozo.android.user.authorize.presentation.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Login step 1: the password for the chosen phone number.
 */
class PasswordLoginFragment : Fragment(R.layout.fragment_password_login) {

    /**
     * The host activity must implement this: the login click casts activity to Listener and throws
     * ClassCastException otherwise.
     */
    interface Listener {
        fun onPasswordSubmitted(password: String)
    }

    private val viewModel: LoginViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_login_phone).text = viewModel.username
        val password = view.findViewById<EditText>(R.id.et_password)
        val error = view.findViewById<TextView>(R.id.tv_password_error)
        view.findViewById<Button>(R.id.btn_login).setOnClickListener {
            val text = password.text.toString()
            // Only an empty field is refused. Any other text, spaces included, is passed on
            // untrimmed, unlike the phone and OTP steps.
            if (text.isEmpty()) error.setText(R.string.error_password_empty)
            else (activity as Listener).onPasswordSubmitted(text)
        }
        view.findViewById<TextView>(R.id.tv_forgot_password).setOnClickListener {
            startActivity(ResetPasswordActivity.createIntent(requireContext(), viewModel.username))
        }
    }

    companion object {
        fun newInstance() = PasswordLoginFragment()
    }
}
