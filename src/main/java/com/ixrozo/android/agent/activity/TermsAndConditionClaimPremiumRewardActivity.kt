/*
 * Shows the terms for claiming a premium reward and submits the claim once the user agrees.
 * Callers build the intent with createIntent, passing the prize id, type and nominal as extras.
 * onCreate wires the agree button and toolbar, then loadTerms asks the view model for the terms
 * and renders them in a WebView. Tapping agree runs claimPremiumReward, which observes a second
 * request and on success opens SuccessClaimRewardActivity with the nominal and type. Loading the
 * terms covers the content layout with a placeholder, while claiming uses a dialog.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.webkit.WebView
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import app.core.agent.domain.model.TermsData
import app.core.agent.domain.viewmodel.PremiumRewardViewModel
import com.ixrozo.common.extension.CurrencyFormatter
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.error.http.UnprocessableEntityError
import com.ixrozo.common.error.http.ValidationError
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject

class TermsAndConditionClaimPremiumRewardActivity : DaggerAppCompatActivity()
{
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Resolved lazily so that viewModelFactory, which Dagger injects during super.onCreate, is set
     * before first use; touching it earlier would throw for an uninitialized lateinit.
     */
    private val viewModelLazy: PremiumRewardViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(PremiumRewardViewModel::class.java)
    }

    private val loadingViewLazy: LoadingDialog by lazy { LoadingDialog(this) }

    private val viewModel: PremiumRewardViewModel
        get() = viewModelLazy

    private val loadingView: LoadingDialog
        get() = loadingViewLazy

    companion object
    {
        // The extra keys here must match the strings read back in loadTerms, bindTermsContent,
        // claimPremiumReward and navigateToSuccess.
        fun createIntent(context: Context, prizeId: String, prizeType: String, nominal: Double): Intent
        {
            return Intent(context, TermsAndConditionClaimPremiumRewardActivity::class.java).apply {
                putExtra("PRIZE_NOMINAL", nominal)
                putExtra("PRIZE_ID", prizeId)
                putExtra("PRIZE_TYPE", prizeType)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition_claim_premium_reward)
        setupViews()
        loadTerms()
    }

    private fun setupViews() {
        findViewById<Button>(R.id.agreeButton)?.setOnClickListener {
            claimPremiumReward()
        }
        title = "Syarat dan Ketentuan Klaim Bonus"
        setupToolbar()
    }

    private fun loadTerms() {
        val id = intent.getStringExtra("PRIZE_ID")
        val type = intent.getStringExtra("PRIZE_TYPE")
        // Each call returns LiveData observed with this activity's lifecycle, so updates stop once
        // the activity is destroyed.
        viewModel.getTerms(id, type).observe(this) { result ->
            when (result) {
                is Resource.Loading -> setLayoutLoading(result.isLoading)
                is Resource.Success -> bindTermsContent(result.data)
                is Resource.Failure -> showTermsError(result.error)
            }
        }
    }

    private fun bindTermsContent(terms: TermsData) {
        // Base64 keeps characters such as # or % in the HTML from being read as URL syntax by
        // loadData; NO_PADDING drops trailing '=' characters.
        val content = Base64.encodeToString(terms.content.toByteArray(), Base64.NO_PADDING)
        findViewById<WebView>(R.id.termsWebView).loadData(content, "text/html", "base64")
        // Item prizes show the tax amount the user agrees to pay
        findViewById<Button>(R.id.agreeButton)?.text = when (intent.getStringExtra("PRIZE_TYPE")) {
            "item" -> "YA, SAYA SETUJU BAYAR PAJAK Rp ${CurrencyFormatter.format(terms.tax)}"
            else -> "YA, SAYA SETUJU"
        }
    }

    private fun claimPremiumReward() {
        val id = intent.getStringExtra("PRIZE_ID")
        val type = intent.getStringExtra("PRIZE_TYPE")
        // Each tap issues a fresh claim request with its own observer, so loading, success and
        // error handling run once per tap.
        viewModel.claimReward(id, type).observe(this) { result ->
            when (result) {
                is Resource.Loading -> setClaimLoading(result.isLoading)
                is Resource.Success -> navigateToSuccess(result.data)
                is Resource.Failure -> showClaimError(result.error)
            }
        }
    }

    /**
     * The success payload is Unit, so only the intent extras are forwarded; a missing nominal
     * becomes 0.0.
     */
    private fun navigateToSuccess(data: Unit) {
        startActivity(
            SuccessClaimRewardActivity.createIntent(this, intent.getDoubleExtra("PRIZE_NOMINAL", 0.0), intent.getStringExtra("PRIZE_TYPE"))
        )
    }

    /**
     * The placeholder layout stands in for the content area only while the terms request is in
     * flight.
     */
    private fun setLayoutLoading(isLoading: Boolean) {
        when (isLoading) {
            true -> findViewById<ConstraintLayout>(R.id.contentLayout)?.showLoading(R.layout.layout_loading_default_list)
            false -> findViewById<ConstraintLayout>(R.id.contentLayout)?.hideLoading()
        }
    }

    /**
     * The claim uses a dialog rather than the layout placeholder, so the terms stay visible
     * underneath.
     */
    private fun setClaimLoading(isLoading: Boolean) = loadingView.showLoading(isLoading)

    private fun showClaimError(e: Throwable) {
        // Validation errors show every field message joined with the default ", " separator; other
        // errors show the default message.
        handleError(e, { err ->
            when (err) {
                is ValidationError -> showErrorMessage(err.fields.joinToString { it.message })
                is UnprocessableEntityError -> showErrorMessage(err.errorMessage)
                else -> showErrorMessage()
            }
        })
    }

    private fun showTermsError(e: Throwable) {
        // Terms errors get only the default handling, with no per-type messages.
        handleError(e)
    }

    /**
     * The toolbar's home arrow acts like the back button and consumes the event; other items go to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
        when(item?.itemId) { android.R.id.home -> { onBackPressed(); true} else -> super.onOptionsItemSelected(item) }
}
