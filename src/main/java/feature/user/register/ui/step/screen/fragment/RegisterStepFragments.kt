/*
 * Gathers a new agent's sign-up data one input step at a time. Every step shares the
 * activity-scoped RegisterViewModel through Koin's sharedViewModel, writes what it got into it,
 * and asks it to goTo another step by index. The phone step opens the registration and requests a
 * verification code through AgentAPI, and a later step checks that code. The confirmation step
 * builds the request from everything stored and hands it to the terms screen.
 */
package feature.user.register.ui.step.screen.fragment

import android.text.InputType
import android.view.View
import app.feature.main.user.account.fragment.AccountInputFragment
import com.ixrozo.android.R
import com.ixrozo.android.user.authorize.presentation.activity.RegisterPrivacyAndTermsActivity
import com.ixrozo.android.user.authorize.presentation.viewmodel.RegisterViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.user.api.UserApi
import com.ixrozo.design.atom.input.BigInputCustomView
import modules.core.main.user.register.presentation.model.RegisterBundle
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * A step of sign-up, on the register screen's view model.
 */
abstract class RegisterStepFragment : AccountInputFragment() {
    /**
     * This is scoped to the activity, so values set by one step are read by later ones, for
     * example the phone shown in the verification title.
     */
    protected val viewModel: RegisterViewModel by sharedViewModel()
    protected val agentApi: AgentAPI by inject()
}

/** The phone to register: a registration is opened for it and a code sent there. */
class PhoneRegisterFragment : RegisterStepFragment() {
    override fun title() = getString(R.string.title_register_phone)

    override fun setupInput(input: BigInputCustomView) = input.setInputType(InputType.TYPE_CLASS_PHONE)

    /**
     * The registration is created first, then the code is requested for the same number. Both ids
     * are stored only once both calls return. body()!! throws when either response has no body,
     * which errors the stream.
     */
    override fun submit(text: String) = call(
        agentApi.createRegistration(text).flatMap { registration ->
            agentApi.createPhoneVerification(text, "register").map { registration.body()!!.id to it.body()!!.id }
        }
    ) { (registrationId, verificationId) ->
        viewModel.phone = text
        viewModel.registrationId = registrationId
        viewModel.phoneVerificationId = verificationId
        viewModel.goTo(3)
    }

    companion object {
        fun newInstance() = PhoneRegisterFragment()
    }
}

/** The code sent to the phone. */
class PhoneVerificationRegisterFragment : RegisterStepFragment() {
    override fun title() = getString(R.string.label_otp_sent, viewModel.phone)

    override fun setupInput(input: BigInputCustomView) = input.setInputType(InputType.TYPE_CLASS_NUMBER)

    override fun submit(text: String) {
        // Relies on the phone step having stored phoneVerificationId in the shared view model.
        val id = viewModel.phoneVerificationId
        call(agentApi.verifyPhone(text, "register", id, id)) { viewModel.goTo(0) }
    }

    companion object {
        fun newInstance() = PhoneVerificationRegisterFragment()
    }
}

/** The agent's name. */
class NameRegisterFragment : RegisterStepFragment() {
    override fun title() = getString(R.string.title_register_name)

    /**
     * Prefills the stored name, so going back to this step shows what was typed.
     */
    override fun setupInput(input: BigInputCustomView) = input.setText(viewModel.name)

    override fun submit(text: String) {
        viewModel.name = text
        viewModel.goTo(2)
    }

    companion object {
        fun newInstance() = NameRegisterFragment()
    }
}

/** The agent id of whoever referred the new agent, if anyone did. */
class ReferralCodeFragment : RegisterStepFragment() {
    override val optional = true

    override fun title() = getString(R.string.title_register_referral)

    override fun submit(text: String) {
        // An empty answer is stored as it is, and the confirmation shows it as "-".
        viewModel.referralCode = text
        viewModel.goTo(5)
    }

    companion object {
        fun newInstance() = ReferralCodeFragment()
    }
}

/** The password, checked for strength. */
class PasswordRegisterFragment : RegisterStepFragment() {
    private val userApi: UserApi by inject()

    override fun title() = getString(R.string.title_register_password)

    override fun setupInput(input: BigInputCustomView) {
        input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        input.setPasswordToggle(true)
        input.setHint(getString(R.string.label_password_login_hint))
    }

    /**
     * The password is stored, and the flow moves on, only in the callback of the strength check
     * call.
     */
    override fun submit(text: String) = call(userApi.checkPasswordStrength(text)) {
        viewModel.password = text
        viewModel.goTo(6)
    }

    companion object {
        fun newInstance() = PasswordRegisterFragment()
    }
}

/** What was gathered, before the terms. */
class RegisterConfirmationFragment : RegisterStepFragment() {
    override val optional = true

    override fun title() = getString(R.string.label_register_confirmation, viewModel.name, viewModel.phone, viewModel.referralCode.ifEmpty { "-" })

    override fun setupInput(input: BigInputCustomView) {
        input.visibility = View.GONE
    }

    /**
     * The typed text is ignored because the input is hidden. viewModel.request() assembles the
     * request from the stored fields.
     */
    override fun submit(text: String) =
        startActivity(RegisterPrivacyAndTermsActivity.createIntent(requireContext(), RegisterBundle(viewModel.request())))

    companion object {
        fun newInstance() = RegisterConfirmationFragment()
    }
}
