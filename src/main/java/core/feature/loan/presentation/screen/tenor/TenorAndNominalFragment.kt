/*
 * Loads the options for the current step, either nominals or the tenors for the chosen nominal,
 * into a list of rows, with a loading placeholder and a retry on failure. The step is read from
 * tenorAndNominalProgress only in onViewCreated and is not observed here, so setting it to 1 takes
 * effect when this view is created again.
 */
package core.feature.loan.presentation.screen.tenor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.loan.activity.LoanProviderChooserActivity
import com.ixrozo.common.extension.formatCurrency
import core.feature.loan.presentation.TermsViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * A step of applying for credit, on the screen's shared view model: at step 0 the agent picks the
 * nominal, at step 1 the tenor for it, which opens the provider chooser.
 */
class TenorAndNominalFragment : Fragment(R.layout.fragment_tenor_and_nominal) {

    /**
     * Shared with the activity, so the nominal and the step set here outlive this fragment and
     * reach the next one.
     */
    private val viewModel: TermsViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val step = viewModel.tenorAndNominalProgress.value ?: 0
        view.findViewById<TextView>(R.id.tv_title).setText(if (step == 0) R.string.label_loan_choose_nominal else R.string.label_loan_choose_tenor)
        load(step)
    }

    private fun load(step: Int) {
        // Each call starts a new request; step 1 asks for the tenors of the nominal stored at step
        // 0.
        val data = if (step == 0) viewModel.getNominals() else viewModel.getTenors(viewModel.nominal)
        data.observe(viewLifecycleOwner) {
            // The observer may fire after the view is gone; the result is then dropped.
            val state = view?.findViewById<FrameLayout>(R.id.fl_state) ?: return@observe
            when (it) {
                is Resource.Loading -> if (it.isLoading) state.showLoading(R.layout.layout_loading_default_list) else state.hideLoading()
                is Resource.Success -> showOptions(step, it.data)
                is Resource.Failure -> requireActivity().handleError(it.error) { _ -> state.showError { onRetry { load(step) } } }
            }
        }
    }

    private fun showOptions(step: Int, options: List<Long>) {
        val list = view?.findViewById<LinearLayout>(R.id.ll_options) ?: return
        // Cleared so that a repeated result does not add the rows twice.
        list.removeAllViews()
        options.forEach { option ->
            val row = LayoutInflater.from(requireContext()).inflate(R.layout.item_loan_option, list, false) as TextView
            // A tenor of 30 reads "30 Hari"; nominals get the "Rp" prefix and currency formatting.
            row.text = if (step == 0) "Rp ${option.toDouble().formatCurrency()}" else "$option Hari"
            row.setOnClickListener {
                if (step == 0) {
                    viewModel.nominal = option
                    viewModel.tenorAndNominalProgress.value = 1
                } else {
                    startActivity(LoanProviderChooserActivity.builder.createIntent(requireContext(), option.toString(), viewModel.nominal.toString()))
                }
            }
            list.addView(row)
        }
    }

    companion object {
        fun newInstance() = TenorAndNominalFragment()
    }
}
