/*
 * Loads the lending terms through LendMoneyViewModel.getTerms and renders their HTML. The accept
 * button follows the checkbox, so it is enabled only while the box is ticked. Accepting reads the
 * tenor id from the arguments and takes its collateral type from the form state that
 * LoanFormViewModel keeps. It then opens the loan form activity and finishes the current activity,
 * so Back from the form does not return to the terms.
 */
package shared.module.loan.lendmoney.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.feature.core.lendmoney.LendMoneyViewModel
import app.feature.lendmoney.loanform.LoanFormViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The terms of lending to a customer; agreed to, the application's form opens in their place. */
class LendMoneyTermsAndConditionFragment : Fragment() {

    private val viewModel: LendMoneyViewModel by viewModel()
    private val form: LoanFormViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lend_money_terms, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val accept = view.findViewById<Button>(R.id.btn_lend_money_terms)
        // Until the first toggle, the button keeps whatever enabled state the layout gives it.
        view.findViewById<CheckBox>(R.id.cb_lend_money_terms).setOnCheckedChangeListener { _, checked -> accept.isEnabled = checked }
        accept.setOnClickListener {
            // A tenor id that is absent or was passed as null becomes an empty string.
            val tenorId = requireArguments().getString(TENOR_ID).orEmpty()
            // The collateral type comes from LoanFormViewModel.form for this tenor, so that form
            // state must hold an offer.
            startActivity(LendMoneyLoanFormActivity.createIntent(requireContext(), tenorId, form.form(tenorId).offer.collateralType))
            requireActivity().finish()
        }
        // Loading states are ignored; only success fills the text and only failure reports the
        // error.
        viewModel.getTerms().observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Success -> view.findViewById<TextView>(R.id.tv_lend_money_terms).text =
                    HtmlCompat.fromHtml(it.data.content, HtmlCompat.FROM_HTML_MODE_COMPACT)
                is Resource.Failure -> requireActivity().handleError(it.error)
                else -> Unit
            }
        })
    }

    companion object {
        private const val TENOR_ID = "TENOR_ID"

        /**
         * A null tenorId is stored as null and read back as an empty string.
         */
        fun newInstance(tenorId: String?) = LendMoneyTermsAndConditionFragment().apply { arguments = bundleOf(TENOR_ID to tenorId) }
    }
}
