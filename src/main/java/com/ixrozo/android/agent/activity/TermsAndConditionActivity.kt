/*
 * Shows the terms for one or more agreement types and keeps the user on the screen until every
 * type has been accepted. onCreate requests each type's content separately. Once one piece of
 * content per type has arrived, the pieces are joined into a single HTML page and the accept
 * button becomes active. Tapping accept sends one acceptance request per type, and the activity
 * finishes only when all of them have succeeded. The agreements and acceptedTypes lists carry this
 * progress between callbacks, a content failure offers a retry that restarts the loading round,
 * and the header image shrinks and fades as the app bar collapses.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.ixrozo.android.R
import com.ixrozo.android.agent.widget.CollapsingToolbarBehavior
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.ui.hide
import com.ixrozo.android.arch.ui.setLoading
import com.ixrozo.android.arch.ui.show
import com.ixrozo.android.base.presentation.LoadingDialog
import kotlinx.android.synthetic.main.activity_terms_and_condition.*
import lib.common.feature.domain.model.TermsAndConditionsAgreement
import lib.common.feature.domain.viewmodel.StoreSettingViewModel
import core.modules.common.ext.gone
import core.modules.common.ext.visible
import org.koin.androidx.viewmodel.ext.android.viewModel

class TermsAndConditionActivity : AppCompatActivity() {

    companion object {
        const val AGREEMENT_TYPE = "AGREEMENT_TYPE"

        fun createIntent(context: Context, agreementType: ArrayList<String>): Intent {
            return Intent(context, TermsAndConditionActivity::class.java)
                    .apply {
                        putStringArrayListExtra(AGREEMENT_TYPE, agreementType)
                    }
        }
    }

    /**
     * The loading dialog is used only for acceptance requests; while content loads, the indicator
     * is shown on the clError view instead.
     */
    private val loader by lazy { LoadingDialog(this) }

    private val repository: StoreSettingViewModel by viewModel()

    /**
     * True while the header image is shown and the title is hidden, so visibility is toggled only
     * when crossing the fully collapsed state rather than on every offset change.
     */
    private var scrolled: Boolean = false

    /**
     * The extra must be present, because every caller iterates over this list without a null
     * check.
     */
    private val agreementTypes by lazy{
        intent.getStringArrayListExtra(AGREEMENT_TYPE)
    }

    /**
     * Holds content in arrival order rather than in agreementTypes order; it is a var so that
     * retry can replace it with an empty list.
     */
    private var agreements = arrayListOf<String>()
    /**
     * Records each type only once, so repeated success emissions for the same type are not counted
     * twice toward completion.
     */
    private val acceptedTypes = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)
        setupHeader()
        agreementTypes.forEach {
            observeAgreementContent(it)
        }
    }

    private fun setupHeader() {
        setupCollapsingToolbar()
        Glide.with(this)
                .load(R.drawable.il_still_verifikasitambahan_global)
                .into(iv_header)
    }

    private fun setupCollapsingToolbar() {
        // The cast throws if the view is missing or its parent is not a CoordinatorLayout.
        val params = (tCollapsingTitle?.layoutParams as CoordinatorLayout.LayoutParams)
        setSupportActionBar(tbParty)
        supportActionBar?.title = ""
        params.setBehavior(CollapsingToolbarBehavior(this))
        // Shrinks and fades the header image while the app bar collapses, then swaps it for the title
        appParty?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val percent = Math.abs(verticalOffset.toFloat() / (appBarLayout?.totalScrollRange ?: 0))
            svParty?.translationY = (1 - percent) * iv_header.height / 2
            iv_header?.scaleY = 1 - percent
            iv_header?.scaleX = 1 - percent
            iv_header?.alpha = 1 - percent
            // percent reaches exactly 1f only when the offset equals the full scroll range.
            if (percent == 1f && scrolled) {
                scrolled = false
                tTitle?.visible()
                iv_header?.gone()
            } else if (percent < 1 && !scrolled) {
                scrolled = true
                tTitle?.gone()
                iv_header?.visible()
            }
        })
    }

    private fun observeAgreementContent(type: String) {
        repository.getAgreement(type).observe(this, Observer {
            when (it) {
                is Resource.Loading -> showContentLoading(it.isLoading)
                is Resource.Success -> {
                    showAgreementContent(it.data)
                }
                is Resource.Failure -> {
                    showRetryError(it.throwable)
                }
            }
        })
    }

    private fun showAgreementContent(term: TermsAndConditionsAgreement) {
        agreements.add(term.content)
        // Until this count matches, bAccept has no click listener, so accepting is impossible
        // before every piece of content has loaded.
        if (agreements.size == agreementTypes.size) {
            // The pieces are concatenated with no separator, and no base URL is given for the
            // page.
            wvContent.loadDataWithBaseURL(null, agreements.joinToString(""), "text/html", "utf-8", null)

            bAccept?.setOnClickListener {
                // Each tap requests acceptance for every type again, including types already
                // accepted; recordAcceptance ignores the repeats.
                agreementTypes.forEach {
                    observeAcceptance(it)
                }
            }
        }
    }

    private fun showRetryError(e: Throwable) {
        handleError(e) {
            clError?.show {
                onRetry {
                    // Clearing the list stops content from the failed round from counting toward
                    // the size check once every type is requested again.
                    agreements = arrayListOf()
                    agreementTypes.forEach {
                        observeAgreementContent(it)
                    }
                    clError?.hide()
                }
            }
        }
    }

    private fun showErrorDialog(e: Throwable) {
        handleError(e)
    }

    private fun observeAcceptance(type: String) {
        repository.acceptAgreement(type).observe(this, Observer {
            when (it) {
                is Resource.Loading -> showLoading(it.isLoading)
                is Resource.Success -> {
                    recordAcceptance(type)
                }
                is Resource.Failure -> {
                    // A failed type stays unrecorded, so the screen remains open until a later tap
                    // succeeds for it.
                    showErrorDialog(it.throwable)
                }
            }
        })
    }

    private fun showLoading(visible: Boolean) {
        loader.show(visible)
    }

    private fun showContentLoading(isLoading: Boolean) {
        clError?.setLoading(isLoading)
    }

    private fun recordAcceptance(type: String) {
        if (!acceptedTypes.contains(type)) {
            acceptedTypes.add(type)
        }
        // For example, with types [a, b] and only a accepted, the size is 1 of 2 and the screen
        // stays open.
        if (acceptedTypes.size == agreementTypes.size) {
            finish()
        }
    }

    /**
     * Because back is ignored, the only exit is the finish call in recordAcceptance.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
