/*
 * Lays out the landing page and wires its two buttons: login takes its intent from the hosting
 * activity's navigator, and sign-up starts the register screen directly.
 */
package app.feature.shared.onboarding.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity
import com.ixrozo.android.user.authorize.presentation.activity.RegisterActivity

/**
 * The landing page shown to a signed-out user, with the ways in: login, or sign-up.
 */
class OnboardingFragment : Fragment(R.layout.fragment_onboarding) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.btn_onboarding_login).setOnClickListener {
            // The host has to be a BaseActivity, because the navigator is reached only through
            // that cast.
            val activity = requireActivity() as BaseActivity
            startActivity(activity.navigator().loginIntent(activity))
        }
        view.findViewById<Button>(R.id.btn_onboarding_register).setOnClickListener {
            startActivity(RegisterActivity.createIntent(requireContext(), true))
        }
    }

    companion object {
        fun newInstance() = OnboardingFragment()
    }
}
