/*
 * Shows the loan providers for a tenor and nominal passed in as string extras, lets the user pick
 * one, and opens the confirmation screen for that provider. IntentBuilder writes the TENOR and
 * NOMINAL extras, which setupViews reads for the header and loadProviders reads for the fetch.
 * onStart starts the fetch unless a load has already succeeded. The fetch result drives the
 * fl_state overlay: loading, error with retry, or success, which fills the adapter. The adapter's
 * callback recomputes whether the pay button is enabled.
 */
package com.ixrozo.android.loan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError as hideErrorCase
import com.ixrozo.android.arch.extension.hideLoading as hideLoadingCase
import com.ixrozo.android.arch.extension.showError as showErrorCase
import com.ixrozo.android.arch.extension.showLoading as showLoadingCase
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.loan.adapter.LoanProviderAdapter
import com.ixrozo.android.loan.adapter.LoanProviderItem
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.extension.setCurrencyText
import core.feature.loan.presentation.TermsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoanProviderChooserActivity : AppCompatActivity() {

    companion object {
        val builder: IntentBuilder = IntentBuilder()
    }

    // Set after the first successful load so onStart does not fetch again.
    private var hasLoaded = false

    /**
     * Created lazily with an empty list; showProviders fills it later, and the lambda it receives
     * re-evaluates the pay button whenever the adapter calls it.
     */
    private val adapter: LoanProviderAdapter by lazy {
        LoanProviderAdapter(arrayListOf()) { updatePayButton() }
    }

    private val viewModel: TermsViewModel by viewModel()

    class IntentBuilder {

        // The extra keys here must match the ones read back in loadProviders and setupViews.
        fun createIntent(context: Context, tenor: String, nominal: String): Intent {
            return Intent(context, LoanProviderChooserActivity::class.java).apply {
                putExtra("TENOR", tenor)
                putExtra("NOMINAL", nominal)
            }
        }
    }

    private fun loadProviders() {
        val tenor = intent.getStringExtra("TENOR")
        val nominal = intent.getStringExtra("NOMINAL")
        // Every call registers a fresh observer with this activity as lifecycle owner, including
        // each retry from showError.
        viewModel.fetchProviders(tenor, nominal).observe(this) { resource ->
            when (resource) {
                is Resource.Loading -> setLoading(resource.isLoading)
                is Resource.Success -> showProviders(resource.data)
                is Resource.Failure -> showError(resource.error)
            }
        }
    }

    private fun getSelectedProvider(): LoanProviderItem.Provider? {
        return adapter.selectedProvider()
    }

    private fun showError(e: Throwable) {
        // The retry handler first removes the error view from fl_state, then calls loadProviders
        // again, which re-reads the extras and fetches anew.
        handleError(e) {
            findViewById<FrameLayout>(R.id.fl_state)?.run {
                showErrorCase {
                    onRetry {
                        // The activity is named explicitly because inside these nested receivers
                        // the bare call would not resolve against the activity.
                        this@LoanProviderChooserActivity.findViewById<FrameLayout>(R.id.fl_state)?.run {
                            hideErrorCase()
                        }
                        loadProviders()
                    }
                }
            }
        }
    }

    private fun setLoading(show: Boolean) {
        if (show) {
            findViewById<FrameLayout>(R.id.fl_state)?.run {
                showLoadingCase(R.layout.layout_loading_default_list)
            }
        } else {
            findViewById<FrameLayout>(R.id.fl_state)?.run {
                hideLoadingCase()
            }
        }
    }

    private fun showProviders(providers: List<LoanProviderItem.Provider>) {
        // The flag is set only on success, so a failed or unfinished load is tried again at the
        // next onStart.
        hasLoaded = true
        // The old items are cleared before the new ones are set, so a reload replaces the list
        // instead of appending to it.
        adapter.clearItems()
        adapter.setItems(providers)
        adapter.refresh()
    }

    private fun updatePayButton() {
        findViewById<Button>(R.id.btn_pay).run {
            // The button is enabled only while the adapter reports a selected provider.
            isEnabled = getSelectedProvider() != null
        }
    }

    private fun setupViews() {
        setupToolbar()
        // For example, TENOR "30" gives the label "30 Hari".
        val requestTenor = "${intent.getStringExtra("TENOR")} Hari"
        val requestButton = getString(R.string.button_text_agree)
        findViewById<TextView>(R.id.tv_plans_nominal).run {
            // NOMINAL must be a numeric string; "500000", for example, becomes 500000.0 before
            // currency formatting.
            val nominal = intent.getStringExtra("NOMINAL").toDouble()
            setCurrencyText(nominal)
        }
        findViewById<TextView>(R.id.tv_tenor).run {
            text = requestTenor
        }
        findViewById<Button>(R.id.btn_pay).run {
            text = requestButton
        }
        findViewById<RecyclerView>(R.id.rv_provider).run {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@LoanProviderChooserActivity)
            adapter = this@LoanProviderChooserActivity.adapter
        }
        // With a selection, the provider's id and name go to the confirmation screen; without one,
        // a prompt is shown instead.
        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            getSelectedProvider()?.run {
                startActivity(
                    LoanConfirmationActivity.createIntent(
                        this@LoanProviderChooserActivity,
                        id,
                        name
                    )
                )
            } ?: showMessage("Mohon pilih provider penyedia pinjaman terlebih dahulu")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, because every view there is looked up by id.
        setContentView(R.layout.activity_loan_provider_chooser)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity returns to the foreground, and the flag keeps an
        // existing list from being fetched again.
        if (!hasLoaded) {
            loadProviders()
        }
    }

    /**
     * The toolbar's home button behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
