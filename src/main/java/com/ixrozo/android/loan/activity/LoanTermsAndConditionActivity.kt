/*
 * Shows the loan terms and conditions screen. It gets the terms for a scheme id from a view model
 * and puts them into a WebView and an image. Results come in as Resource values: Loading toggles
 * the loading container, Success shows the content and then wires up the accept button and the
 * disclaimer links, and Failure shows an error view whose retry asks for the terms again. Pressing
 * accept sets RESULT_OK and finishes. The app bar's scroll offset drives the scale and fade of the
 * header card.
 */
package com.ixrozo.android.loan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import com.ixrozo.android.R
import com.ixrozo.android.agent.widget.CollapsingToolbarBehavior
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.ClickableSpanItem
import com.ixrozo.android.base.presentation.setSpanText
import kotlinx.android.synthetic.main.activity_loan_terms_and_condition.*
import core.modules.common.ext.gone
import core.modules.common.ext.visible
import app.shared.common.repository.AgreementRepository
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import core.feature.loan.presentation.TermsViewModel
import lib.core.loan.terms.model.TermsContent
import com.bumptech.glide.Glide
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.abs

/**
 * The caller starts this screen with createIntent. RESULT_OK is set only by the accept button.
 */
class LoanTermsAndConditionActivity : AppCompatActivity() {

    /**
     * Flipped inside the offset listener so that each visibility swap runs once when the collapse
     * state changes, not on every offset callback.
     */
    private var collapsed: Boolean = false

    private val viewModel: TermsViewModel by viewModel()

    /**
     * Provides the terms URL for the link in the variant where the agreement is not hidden.
     */
    private val repository: AgreementRepository by inject()

    companion object {

        // The extra keys must match the ones read in loadTerms and setupAgreementText.
        fun createIntent(context: Context, schemeId: String, isAgreementHidden: Boolean): Intent {
            return Intent(context, LoanTermsAndConditionActivity::class.java).apply {
                putExtra("EXTRA_SCHEME_ID", schemeId)
                putExtra("EXTRA_IS_AGREEMENT_HIDDEN", isAgreementHidden)
            }
        }
    }

    /**
     * Every call observes the LiveData returned by a new getTerms call, and retry calls this
     * method again.
     */
    private fun loadTerms() {
        val observer = Observer<Resource<TermsContent>> { resource ->
            resource?.let {
                when (it) {
                    is Resource.Loading -> showLoading(it.isLoading)
                    is Resource.Success -> showTerms(it.data)
                    is Resource.Failure -> showError(it.error)
                }
            }
        }
        // The !! throws a NullPointerException if the activity was started without the scheme id
        // extra, so callers must go through createIntent.
        val schemeId = intent.getStringExtra("EXTRA_SCHEME_ID")!!
        viewModel.getTerms(schemeId).observe(this, observer)
    }

    private fun showError(e: Throwable) {
        // The lambda given to handleError puts an error state with a retry action into
        // loadingContainer.
        handleError(e, {
            loadingContainer?.let {
                ViewStateUtils.showError(it) {
                    onRetry {
                        // The error view is hidden before asking again, so the next Loading
                        // resource can show the container on its own.
                        loadingContainer?.let { container -> ViewStateUtils.hide(container) }

                        loadTerms()
                    }
                }
            }
        })
    }

    private fun showLoading(isLoading: Boolean) {
        loadingContainer?.let { ViewStateUtils.setVisible(it, isLoading) }
    }

    /**
     * The null base URL means relative links in the HTML do not resolve against any site. The
     * loaded image goes into the same imageView as the placeholder GIF from setupViews and
     * replaces it.
     */
    private fun showTerms(terms: TermsContent) {
        webView.loadDataWithBaseURL(null, terms.html, "text/html", "utf-8", null)
        Glide.with(this)
                .load(terms.imageUrl)
                .into(imageView)

        // The accept button and the disclaimer are wired only after a successful load, and again
        // after each one.
        setupActions()
    }

    /**
     * The extra picks one of two variants. When hidden, the checkbox, the button and the
     * disclaimer are removed, and the terms link opens LoanAgreementActivity. Otherwise the terms
     * link opens a web page at the repository's terms URL.
     */
    private fun setupAgreementText() {
        val isAgreementHidden = intent.getBooleanExtra("EXTRA_IS_AGREEMENT_HIDDEN", false)
        // These two items act as templates that differ only in the boolean flag. Each text piece
        // below is a copy of one of them with its own text, and for links its own click action.
        val spanStyle = ClickableSpanItem("", true) {}
        val spanStylePlain = ClickableSpanItem("", false) {}

        if (isAgreementHidden) {
            agreementCb?.gone()
            acceptButton?.gone()
            disclaimer?.gone()

            disclaimerLabel?.let {
                val spanItems = arrayOf(
                        spanStylePlain.copy("Dengan ini, saya telah menyetuju "),
                        spanStyle.copy("Syarat Ketentuan Kredit Agen") {
                            val intent = LoanAgreementActivity.createIntent(this)
                            startActivity(intent)
                        },
                        spanStylePlain.copy(" dan "),
                        spanStyle.copy(getString(R.string.title_account_info_privacy_policy)) {
                            // A RechargeViewModel is created here only to build the web intent for
                            // the privacy policy page.
                            val viewModelFactory = application.let {
                                ViewModelFactory(it).create(RechargeViewModel::class.java)
                            }
                            val intent = viewModelFactory.createWebIntent(this, getString(R.string.title_account_info_privacy_policy), getString(R.string.url_privacy_policy))
                            startActivity(intent)
                        }
                        )

                setSpanText(it, spanItems.asList())
            }

        } else {
            disclaimerLabel?.let {
                val title = "Syarat Ketentuan Kredit Agen"
                val spanItems = arrayOf(
                        spanStylePlain.copy("Dengan ini, data yang saya input adalah benar dan asli serta menyetujui "),
                        spanStyle.copy(title) {
                            val url = repository.getTermsUrl()
                            // When the URL is empty, tapping the link does nothing.
                            if (url.isNotEmpty()) {
                                val intent = application.let {
                                    ViewModelFactory(it).create(RechargeViewModel::class.java)
                                }
                                        .createWebIntent(this, title, url)
                                startActivity(intent)
                            }
                        },
                        spanStylePlain.copy(" dan "),
                        spanStyle.copy(getString(R.string.title_account_info_privacy_policy)) {
                            val viewModelFactory = application.let {
                                ViewModelFactory(it).create(RechargeViewModel::class.java)
                            }

                            val intent = viewModelFactory.createWebIntent(this, getString(R.string.title_account_info_privacy_policy), getString(R.string.url_privacy_policy))

                            startActivity(intent)
                        }
                        )

                setSpanText(it, spanItems.asList())
            }
        }
    }

    private fun setupActions() {
        val disclaimerText = "Dengan ini, data yang saya input adalah benar dan asli serta menyetujui Syarat Ketentuan Kredit Agen dan Kebijakan Privasi."
        val rgbColor = ContextCompat.getColor(this, R.color.black100)

        val spannableString = SpannableStringBuilder(disclaimerText).apply {
            setSpan(ForegroundColorSpan(rgbColor), 123, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // Accepting returns RESULT_OK to the caller and closes the screen.
        acceptButton?.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        setupAgreementText()
    }

    private fun setupToolbar() {
        val params = (collapsingToolbar?.layoutParams as CoordinatorLayout.LayoutParams)

        collapsingToolbar?.text = "Syarat dan Ketentuan\nKredit Agen"
        collapsingToolbarMarketing?.text = "Syarat dan Ketentuan\nKredit Agen"

        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }

        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The custom behavior on the collapsing toolbar's layout params controls how it reacts to
        // scrolling inside the CoordinatorLayout.
        params.behavior = CollapsingToolbarBehavior(this)

        // Shrinks and fades the card while the app bar collapses, swapping it for the title once fully collapsed
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val maxScroll = (appBarLayout?.totalScrollRange ?: 0).toFloat()
            // For example, with totalScrollRange 400 and offset -100, percentage is 0.25. The card
            // then has scale and alpha 0.75, and with a card height of 600 the scroll view moves
            // down by 0.75 * 600 / 2 = 225.
            val percentage = abs(verticalOffset.toFloat() / maxScroll)
            nestedScrollView?.let {
                val marginY = (1 - percentage) * (cl_card.height) / 2
                it.translationY = marginY
            }

            cl_card?.scaleY = 1 - percentage
            cl_card?.scaleX = 1 - percentage
            cl_card?.alpha = 1 - percentage

            // At 100% collapse, the marketing title is shown and the card is removed. Any smaller
            // value brings the card back, and the flag keeps each swap from repeating.
            if (percentage == 1f && collapsed) {
                collapsed = false
                collapsingToolbarMarketing?.visible()
                cl_card?.gone()
            } else if (percentage < 1f && !collapsed) {
                collapsed = true
                collapsingToolbarMarketing?.gone()
                cl_card?.visible()
            }
        })
    }

    private fun setupViews() {
        setupToolbar()
        // Tapping the whole row flips the checkbox. This fires the change listener below, so the
        // button's enabled state follows the checkbox.
        layoutCb?.setOnClickListener {
            agreementCb?.let { it.isChecked = !it.isChecked }
        }
        // The GIF is a placeholder until showTerms loads the terms image into the same view.
        Glide.with(this)
                .load(R.drawable.il_still_verifikasitambahan_global)
                .asGif()
                .into(imageView)

        // The accept button is enabled only while the checkbox is checked.
        agreementCb?.setOnCheckedChangeListener { _, isChecked ->
            acceptButton?.isEnabled = isChecked
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_terms_and_condition)
        // Views and listeners are set up before loadTerms, so every resource it delivers finds
        // them ready.
        setupViews()
        loadTerms()
    }
}
