/*
 * Shows a loan agreement screen with a collapsing card header that starts with a placeholder GIF.
 * TermsViewModel's state then drives the screen: a loading view, an error view with retry, or the
 * agreement HTML and image. Once content arrives, the accept button is wired to return RESULT_OK,
 * and the checkbox label becomes text with two links that open web pages. The app bar listener
 * keeps isCollapsed between calls so title and card visibility change once per transition, not on
 * every scroll step. onCreate must inflate the layout before any synthetic view reference is used.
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
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.ixrozo.android.R
import com.ixrozo.android.agent.widget.CollapsingToolbarBehavior
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.ClickableSpanItem
import com.ixrozo.android.base.presentation.setClickableSpans
import kotlinx.android.synthetic.main.activity_terms_and_condition_with_card.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import core.modules.common.ext.hide
import core.modules.common.ext.show
import app.shared.common.repository.AgreementRepository
import core.feature.loan.presentation.TermsViewModel
import lib.core.loan.terms.model.TermsContent
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory

class LoanAgreementActivity : AppCompatActivity() {


    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, LoanAgreementActivity::class.java)
        }
    }

    /**
     * Supplied by Koin's viewModel delegate, so the same instance survives configuration changes
     * of this activity.
     */
    private val agreementViewModel by viewModel<TermsViewModel>()
    /**
     * Only the app bar offset listener changes this flag; it starts false, so the first callback
     * with a ratio below 1 runs the show-card branch.
     */
    private var isCollapsed = false
    
    /**
     * Injected by Koin; only getTermsUrl is used, as the target of the first link in the label.
     */
    private val termsViewModel by inject<AgreementRepository>()

    private fun observeAgreementState() {
        // The observer is bound to this activity's lifecycle. Loading passes its flag to the
        // loading layout, Success binds the content, and Failure passes the error on.
        agreementViewModel.state().observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    setLayoutVisible(it.isLoading)
                }
                is Resource.Success -> {
                    bindAgreement(it.data)
                }
                is Resource.Failure -> {
                    showErrorState(it.error)
                }
            }
        })
    }

    private fun showErrorState(error: Throwable) {
        // The lambda given to ErrorHandler shows an error view on the image layout. Its retry
        // hides that view and calls observeAgreementState again, which registers another observer
        // on the same state.
        ErrorHandler.handle(this, error, {
            layoutActivityTermsCardImage?.let {view ->
                ViewStateUtils.showError(view){
                    retryAction = {
                        layoutActivityTermsCardImage?.let{
                            ViewStateUtils.hide(it)
                        }
                        observeAgreementState()
                    }
                }
            }
        })
    }

    private fun setLayoutVisible(visible: Boolean) {
        layoutActivityTermsCardImage?.let {
            ViewStateUtils.setVisible(it, visible)
        }
    }

    private fun bindAgreement(content: TermsContent) {
        // With a null base URL, relative links in the HTML have nothing to resolve against; the
        // content is read as UTF-8 HTML.
        webviewActivityTermsCardAgreement.loadDataWithBaseURL(
                null,
                content.html,
                "text/html",
                "utf-8",
                null
        )
        // Replaces the placeholder GIF set in setupContent with the image given in the content.
        Glide.with(this)
                .load(content.imageUrl)
                .into(imageTermsCardImage)
        setupAcceptButton()
    }

    private fun bindTermsLinks() {
        // Templates for the label parts; each copy below replaces the text and, for links, the
        // click action, while keeping the template's boolean.
        val clickableSpanTerms = ClickableSpanItem("", true, {})
        val clickableSpanDefault = ClickableSpanItem("", false, {})

        // Once content is bound, the checkbox, accept button and divider are hidden, so only the
        // linked label text remains in that area.
        checkBoxActivityTermsCard?.hide()
        buttonAcceptActivityTermsCard?.hide()
        viewActivityTermsCardDivider?.hide()

        textViewActivityTermsCardCheckBoxLabel?.let{
            val privacyPolicyTitle = getString(R.string.title_account_info_privacy_policy)
            // Four parts are joined in order: plain text, terms link, plain " dan ", privacy link.
            // Each link builds a RechargeViewModel at click time and starts the web intent it
            // returns. The first uses the repository's terms URL and the second the privacy policy
            // URL resource.
            val clickableSpanItemList = listOf(
                    clickableSpanDefault.copy(
                            "Dengan ini, saya telah menyetuju "
                    ),
                    clickableSpanTerms.copy(
                            "Syarat Ketentuan Kredit Agen",
                            action = {
                                val vm =  ViewModelFactory(application)
                                        .create(RechargeViewModel::class.java)
                                val intent = vm.createWebIntent(
                                        this,
                                        "Syarat Ketentuan Kredit Agen",
                                        termsViewModel.getTermsUrl())
                                startActivity(intent)
                            }
                    ),
                    clickableSpanDefault.copy(
                            " dan "
                    ),
                    clickableSpanTerms.copy(
                            privacyPolicyTitle,
                            action = {
                                val vm =  ViewModelFactory(application)
                                        .create(RechargeViewModel::class.java)
                                val intent = vm.createWebIntent(
                                        this,
                                        getString(R.string.title_account_info_privacy_policy),
                                        getString(R.string.url_privacy_policy)
                                )
                                startActivity(intent)
                            }
                    )
            )
            setClickableSpans(it, clickableSpanItemList)
        }
    }

    private fun setupAcceptButton() {
        val checkboxLabel = SpannableStringBuilder("Dengan ini, data yang saya input adalah benar " +
                "dan asli serta menyetujui Syarat Ketentuan Kredit Agen dan Kebijakan Privasi.")
        checkboxLabel.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.black100)),
                123,
                checkboxLabel.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Accepting reports RESULT_OK and closes the screen; the caller only sees it if it started
        // this activity for a result.
        buttonAcceptActivityTermsCard?.let {
            it.setOnClickListener {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        // Runs last, so the button that just got its listener is then hidden by bindTermsLinks.
        bindTermsLinks()
    }


    private fun setupToolbar() {
        // Cast to CoordinatorLayout.LayoutParams so a behavior can be attached to the expanded
        // title at the end of this method.
        val layoutParams = textViewCollapsingToolbarTitle?.layoutParams as CoordinatorLayout.LayoutParams
        textViewCollapsingToolbarTitle?.text = "Perjanjian Pinjaman\nKredit Agen"
        textViewActivityTermsCardCollapsedToolbarTitle?.text = "Perjanjian Pinjaman\nKredit Agen"
        toolbarActivityTermsCard?.setNavigationOnClickListener {
            onBackPressed()
        }
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        layoutParams.behavior = CollapsingToolbarBehavior(this)
        // Shrinks and fades the card as the app bar collapses
        appBarLayoutActivityTermsCardImage?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val offsetAlphaToTitle = Math.abs(verticalOffset.toFloat() / (appBarLayout?.totalScrollRange
                    ?: 0))
            nestedScrollViewActivityTermsCard?.translationY = (1 - offsetAlphaToTitle) * cl_card.height / 2
            cl_card?.scaleY = 1 - offsetAlphaToTitle
            cl_card?.scaleX = 1 - offsetAlphaToTitle
            cl_card?.alpha = 1 - offsetAlphaToTitle
            // Fully collapsed shows the small toolbar title and hides the card; any partial
            // expansion does the reverse. The flag limits each switch to one call per transition.
            when {
                offsetAlphaToTitle == 1f && isCollapsed -> {
                    isCollapsed = false
                    textViewActivityTermsCardCollapsedToolbarTitle?.show()
                    cl_card?.hide()
                }
                offsetAlphaToTitle < 1f && isCollapsed.not() -> {
                    isCollapsed = true
                    textViewActivityTermsCardCollapsedToolbarTitle?.hide()
                    cl_card?.show()
                }
            }
        })
    }

    private fun setupContent() {
        setupToolbar()
        // Tapping anywhere on the accept row flips the checkbox, not only the box itself.
        layoutActivityTermsCardAcceptButton?.setOnClickListener {
            checkBoxActivityTermsCard?.let {
                it.isChecked = it.isChecked.not()
            }
        }
        val imageRequest = Glide.with(this)
                .load(R.drawable.il_still_verifikasitambahan_global)
                .asGif()
        imageRequest.into(imageTermsCardImage)
        // The accept button's enabled state follows the checkbox. The listener fires only on
        // changes, so the button keeps its layout state until the first toggle.
        checkBoxActivityTermsCard?.let {
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                buttonAcceptActivityTermsCard?.let { button ->
                    button.isEnabled = isChecked
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupContent, because the synthetic view references look
        // up views in it.
        setContentView(R.layout.activity_terms_and_condition_with_card)
        setupContent()
        // Views are configured before observing, so a state the LiveData delivers at once finds
        // its views ready.
        observeAgreementState()
    }
}
