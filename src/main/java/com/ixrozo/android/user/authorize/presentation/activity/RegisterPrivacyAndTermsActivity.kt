/*
 * Shows terms content fetched from a view model in a WebView under a collapsing header, then
 * submits a registration when the user taps submit. Callers build the launch intent with
 * createIntent and a RegisterBundle, which is read back lazily and supplies the request, the phone
 * number and the success info. onCreate sets the layout, wires the toolbar scroll effects, loads
 * the header image and starts observing the terms. The submit listener is attached only after the
 * terms load successfully. Both the terms and register flows drive the same loading dialog.
 */
package com.ixrozo.android.user.authorize.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer

import com.google.android.material.appbar.AppBarLayout
import com.ixrozo.android.R
import com.ixrozo.android.agent.widget.CollapsingToolbarBehavior
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.user.authorize.presentation.viewmodel.RegisterViewModel
import com.ixrozo.common.error.http.NotFoundError

import n.j.a.Analytics
import n.j.c.c.ViewUtils
import modules.core.main.domain.viewmodel.StoreSettingViewModel
import modules.core.main.handler.RegisterSuccessHandler
import modules.core.main.user.register.presentation.model.RegisterBundle
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.bumptech.glide.Glide

class RegisterPrivacyAndTermsActivity : AppCompatActivity() {

    companion object Launcher {
        /**
         * The bundle is stored under the "BUNDLE" key, the same key registerBundle reads, so the
         * two must change together.
         */
        fun createIntent(context: Context, bundle: RegisterBundle): Intent =
            Intent(context, RegisterPrivacyAndTermsActivity::class.java)
                .putExtra("BUNDLE", bundle)
    }

    private val presenter: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    private val privacyViewModel by viewModel<StoreSettingViewModel>()

    private val registerViewModel by viewModel<RegisterViewModel>()

    /**
     * Read on first use, so the intent is only touched once the activity is running and calls the
     * bundle's accessors.
     */
    private val registerBundle by lazy {
        intent.getParcelableExtra<RegisterBundle>("BUNDLE")
    }

    /**
     * Records whether the header image (rather than the toolbar title) was last shown, so the
     * offset listener swaps views only when crossing the fully collapsed point instead of on every
     * callback; starting false means the first partly expanded offset shows the image and hides
     * the toolbar title.
     */
    private var titleVisible = false

    private fun observeTermsState() {
        // Each call observes a fresh LiveData from loadTerms, which is how the retry below
        // reloads.
        privacyViewModel.loadTerms().observe(this, Observer { state ->
            when (state) {
                is Resource.Loading -> {
                    presenter.setLoading(state.isLoading)
                }
                is Resource.Success -> {
                    val webView =
                        findViewById<WebView>(R.id.webView)
                    // The terms arrive as an HTML string, rendered with no base or history URL.
                    webView.loadDataWithBaseURL(
                        null,
                        state.data.content,
                        "text/html",
                        "utf-8",
                        null
                    )
                    // The button gets its listener only here, so tapping it before the terms load
                    // does nothing.
                    findViewById<Button>(R.id.submitButton)?.setOnClickListener {
                        submitRegister()
                    }
                }
                is Resource.Failure -> {
                    ErrorHandler.handleError(this, state.throwable, {
                        findViewById<ConstraintLayout>(R.id.contentLayout)?.let { startView ->
                            ViewStateUtils.showError(startView) {
                                // Retry reloads the terms and clears the error state
                                onRetry {
                                    // Starts a new terms observation, then removes the error state
                                    // from the content layout.
                                    observeTermsState()
                                    findViewById<ConstraintLayout>(R.id.contentLayout)?.let { errorView ->
                                        ViewStateUtils.hideError(errorView)
                                    }
                                }
                            }
                        }
                    })
                }
            }
        })
    }

    /**
     * Records the analytics event with the phone number, notifies the RegisterSuccessHandler
     * resolved through Koin, then opens SuccessRegisterActivity; this activity is not finished, so
     * it stays on the back stack.
     */
    private fun navigateToSuccess() {
        Analytics.track("Register (Success)", mapOf("Phone Number" to registerBundle.phoneNumber()))
        get<RegisterSuccessHandler>().onRegistered()
        startActivity(
            SuccessRegisterActivity.createIntent(
                this,
                registerBundle.phoneNumber(),
                registerBundle.successInfo()
            )
        )
    }

    private fun setupToolbar() {
        ToolbarHelper.setup(this, findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.let { actionBar ->
            actionBar.setTitle("")
        }

        val titleText = findViewById<TextView>(R.id.headerTitle)
        // The cast needs headerTitle to sit directly in a CoordinatorLayout for the
        // CollapsingToolbarBehavior to attach.
        val lp = titleText?.layoutParams
        (lp as CoordinatorLayout.LayoutParams).behavior = CollapsingToolbarBehavior(this)

        findViewById<AppBarLayout>(R.id.appBar)?.let { appbar ->

            // Fades and shrinks the header image while the app bar collapses
            appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset: Int ->
                val scrollRange = appBarLayout?.totalScrollRange ?: 0
                // Turns the offset into the collapsed fraction: with a scroll range of 300 and an
                // offset of -150, percentage is 0.5, so the image is scaled and faded to 0.5 and
                // the scroll view shifts down by a quarter of the image height.
                val percentage = Math.abs(verticalOffset.div(scrollRange.toFloat()))

                findViewById<ImageView>(R.id.headerImage)?.let { img ->
                    findViewById<NestedScrollView>(R.id.scrollView)?.translationY =
                        (1 - percentage) * img.height / 2

                    img.apply {
                        scaleY = 1 - percentage
                        scaleX = 1 - percentage
                        alpha = 1 - percentage
                    }

                    // Only a fully collapsed bar hides the image and shows the toolbar title; any
                    // partial expansion reverses that.
                    if (percentage == 1f && titleVisible) {
                        titleVisible = false
                        findViewById<TextView>(R.id.toolbarTitle)?.let {
                            ViewUtils.show(it)
                        }
                        ViewUtils.hide(img)
                    } else if (percentage < 1f && !titleVisible) {
                        titleVisible = true
                        findViewById<TextView>(R.id.toolbarTitle)?.let {
                            ViewUtils.hide(it)
                        }
                        ViewUtils.show(img)
                    }
                }
            })
        }
    }

    private fun submitRegister() {
        // Each tap starts a new register call and observation using the request held in the
        // bundle.
        registerViewModel.register(registerBundle.registerRequest())
            .observe(this, Observer { state ->
                when (state) {
                    is Resource.Loading -> {
                        presenter.setLoading(state.isLoading)
                    }
                    is Resource.Success -> {
                        navigateToSuccess()
                    }
                    is Resource.Failure -> {
                        ErrorHandler.handleError(this, state.throwable, {
                            // Inside the callback ErrorHandler.handleError invokes, a
                            // NotFoundError is handled as a completed registration and goes to the
                            // success screen, while any other error shows the general error.
                            if (it is NotFoundError) {
                                navigateToSuccess()
                            } else {
                                ErrorHandler.showGeneralError(this)
                            }
                        })
                    }
                }

            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_privacy_and_terms)
        setupToolbar()

        // Glide fills headerImage, whose height sets how far the scroll view is offset while the
        // bar collapses.
        Glide.with(this).load(R.drawable.il_still_verifikasitambahan_global)
            .into(findViewById<ImageView>(R.id.headerImage))

        observeTermsState()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up button (android.R.id.home) acts as back; other items fall through to
        // the default handling.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
