/*
 * Shows the partnership ("kemitraan") terms from StoreSettingViewModel: the HTML body goes into a
 * web view, with an agreement date line and an agreement number line below it. onCreate inflates
 * the layout, sets up the collapsing header, then starts observing. Loading results toggle the
 * loading state of vs_layout, Success binds the terms, and Failure shows an error whose retry
 * fetches again. An app bar offset listener scales and fades the header image and swaps it with
 * the title, using isCollapsed to act only on state changes.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import com.bumptech.glide.Glide
import com.ixrozo.android.R
import com.ixrozo.android.agent.widget.CollapsingToolbarBehavior
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError as hideErrorState
import com.ixrozo.android.arch.extension.showError as showErrorState
import com.ixrozo.android.arch.ui.setLoading as showLoading
import com.ixrozo.android.base.presentation.ActivityUtils
import kotlinx.android.synthetic.main.activity_terms_and_condition_with_number.*
import n.j.b.d.h.PartnershipTerms
import n.j.b.d.m.StoreSettingViewModel
import n.j.c.c.ViewUtils
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.viewModel

class TermsAndConditionPartnershipActivity : AppCompatActivity() {

    private val viewModel: StoreSettingViewModel by viewModel()

    /**
     * Is true while the app bar is not fully collapsed and false once it is fully collapsed;
     * starting false makes the first callback below 1 hide the title and show the header.
     */
    private var isCollapsed = false

    private fun observeTerms() {
        // Each call, including the one from retry, requests the terms again and attaches an
        // observer bound to this activity's lifecycle.
        viewModel.getTermsAndCondition("kemitraan").observe(this, Observer {
            if (it != null) {
                if (it is Resource.Loading) {
                    setLoadingVisible(it.isLoading)
                } else if (it is Resource.Success) {
                    bindTerms(it.data)
                } else if (it is Resource.Failure) {
                    showError(it.error)
                }
            }
        })
    }

    private fun setupCollapsingToolbar() {
        val layoutParams = collapsing_toolbar_layout?.layoutParams as CoordinatorLayout.LayoutParams
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        layoutParams.behavior =
            CollapsingToolbarBehavior(this)
        app_bar_layout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val percentage = Math.abs(verticalOffset.toFloat() / (appBarLayout?.totalScrollRange ?: 0))

            // Shifts the content down by half the header height when expanded, easing to zero when
            // collapsed: with a 400px header and percentage 0.5 that is (1-0.5)*400/2 = 100px.
            sv_container?.let {
                it.translationY = (1 - percentage) * iv_header.height / 2
            }
            // Shrink and fade the header image as the app bar collapses
            iv_header?.run {
                scaleY = 1.0f - percentage
                scaleX = 1.0f - percentage
                alpha = 1.0f - percentage

            }
            // The percentage comes from offset over scroll range, so an offset of -600 with range
            // 600 gives 1. That branch shows the text title in place of the image, and the flag
            // keeps repeated callbacks at 1 from toggling again.
            if (percentage == 1f && isCollapsed) {
                isCollapsed = false
                tv_title?.let { ViewUtils.show(it) }
                iv_header?.let { ViewUtils.hide(it) }
            } else if (percentage < 1f && !isCollapsed) {
                isCollapsed = true
                tv_title?.let { ViewUtils.hide(it) }
                iv_header?.let { ViewUtils.show(it) }
            }

        })
    }

    private fun initViews() {
        setupCollapsingToolbar()
        Glide.with(this).load(R.drawable.il_still_verifikasitambahan_global).into(iv_header)
    }

    private fun showError(e: Throwable) {
        handleError(e, {
            vs_layout?.showErrorState {
                // Retry re-observes first, then clears the error view so the loading state can
                // take over.
                onRetry {
                    observeTerms()
                    vs_layout?.hideErrorState()
                }
            }
        })
    }

    private fun setLoadingVisible(show: Boolean) {
        vs_layout?.showLoading(show)
    }

    private fun bindTerms(data: PartnershipTerms) {
        // No base URL and no history URL; the content string is rendered as UTF-8 HTML.
        wv_content.loadDataWithBaseURL(
            null, data.content,
            "text/html", "utf-8", null
        )
        // A missing agreement date is shown as the current date and time.
        val datetime = data.agreementDate ?: DateTime.now()
        bindAgreementDate(datetime)
        bindAgreementNumber(data.agreementNumber)
    }

    private fun bindAgreementNumber(s: String) {
        val prefixText = getString(R.string.label_tnc_kemitraan_number)
        val spannable = SpannableStringBuilder(prefixText).apply {
            append(s)
            // The colour span starts at the prefix length, so only the appended number is coloured
            // and the prefix keeps the default text colour.
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@TermsAndConditionPartnershipActivity, R.color.black100)),
                prefixText.length,
                this.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        tv_agreement_number?.text = spannable
    }

    private fun bindAgreementDate(date: DateTime) {
        val prefix = getString(R.string.label_tnc_kemitraan_agree)
        tv_agreement_date?.run {
            // Uses the text property of the formatted date result, joined to the prefix with one
            // space.
            text = "$prefix ${ActivityUtils.formatDate(date, this@TermsAndConditionPartnershipActivity).text}"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews and observeTerms, since both reach the synthetic
        // view references from it.
        setContentView(R.layout.activity_terms_and_condition_with_number)
        initViews()
        observeTerms()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up arrow behaves like the system back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object IntentLauncher {
        /**
         * The intent carries no extras, because the screen loads its content itself.
         */
        fun createIntent(context: Context) =
            Intent(context, TermsAndConditionPartnershipActivity::class.java)
    }
}
