/*
 * Shows where the OTP was sent and passes a typed code or a resend request to the host activity's
 * Listener. The resend button follows the host's countdown LiveData: while it holds milliseconds
 * the button is disabled and shows the seconds left, and a null value enables it with the plain
 * resend label.
 */
package lib.module.feature.user.login.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.ixrozo.android.R
import com.ixrozo.android.user.authorize.presentation.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Login step 2: the OTP sent to the user's device, with a resend once the countdown is over.
 */
class VerifyPhoneFragment : Fragment(R.layout.fragment_verify_phone) {

    interface Listener {
        fun onOtpSubmitted(otp: String)
        fun onOtpResend()
        fun countdown(): LiveData<Long>
    }

    private val viewModel: LoginViewModel by sharedViewModel()
    /**
     * Re-reads activity on each use, and throws ClassCastException if the host does not implement
     * Listener.
     */
    private val listener get() = activity as Listener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_otp_device).text = getString(R.string.label_otp_sent, viewModel.otpToken)
        val otp = view.findViewById<EditText>(R.id.et_otp)
        view.findViewById<Button>(R.id.btn_verify).setOnClickListener {
            val code = otp.text.toString().trim()
            // The code is trimmed; an empty one is refused with the error line instead of being
            // submitted.
            if (code.isEmpty()) showError(getString(R.string.error_otp_empty)) else listener.onOtpSubmitted(code)
        }
        val resend = view.findViewById<Button>(R.id.btn_resend)
        resend.setOnClickListener { listener.onOtpResend() }
        listener.countdown().observe(viewLifecycleOwner) { millis ->
            resend.isEnabled = millis == null
            resend.text = if (millis == null) getString(R.string.label_resend_otp)
            else getString(R.string.label_resend_otp_in, millis / 1000)
        }
    }

    /**
     * Public, so the host can write into the error line. The view lookup is null-safe, so a call
     * after the view is destroyed does nothing.
     */
    fun showError(message: String) {
        view?.findViewById<TextView>(R.id.tv_otp_error)?.text = message
    }

    companion object {
        fun newInstance() = VerifyPhoneFragment()
    }
}
