/*
 * Runs the launch checks and routes the user onward. onCreate sends rooted devices to
 * RootLockedActivity and stops. Otherwise it installs the security provider and starts
 * VersionChecker, whose lambda calls observeVersionState. Success of SplashViewModel.prepare()
 * leads to handleDeepLink, and failure goes to handleThrowable with retry and login paths. Every
 * exit starts the next screen and finishes this one.
 */
package com.ixrozo.android.splash.presentation.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import com.app.features.deeplink.navigation.openDeepLink
import com.app.features.splash.presentation.SplashViewModel
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.deeplink.DeepLinkHandler
import com.ixrozo.android.arch.error.handleThrowable
import com.ixrozo.android.base.presentation.BaseActivity
import com.ixrozo.android.base.version.VersionChecker
import javax.net.ssl.SSLContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : BaseActivity() {

    private val viewModel: SplashViewModel by viewModel()
    /**
     * Lazy, so the checker is built on first use in onCreate rather than at construction, when the
     * activity is not ready yet.
     */
    private val versionChecker by lazy { VersionChecker(this) { observeVersionState() } }

    // Makes sure TLS 1.2 is available and the security provider is up to date
    private fun checkPlayServices() {
        // No failure here stops the launch: each catch branch only reports the problem, and
        // onCreate goes on to the version check.
        try {
            SSLContext.getInstance("TLSv1.2")
            ProviderInstaller.installIfNeeded(this)
        } catch (repairable: GooglePlayServicesRepairableException) {
            GoogleApiAvailability.getInstance().showErrorDialogFragment(this, repairable.connectionStatusCode, 0)
        } catch (notAvailable: GooglePlayServicesNotAvailableException) {
            showError(notAvailable.localizedMessage ?: "")
        } catch (all: Exception) {
            all.printStackTrace()
        }
    }

    private fun navigate(params: Map<String, String>) {
        openDeepLink(this, params)
    }

    private fun handleError(error: Throwable) {
        // Retry calls observeVersionState again, which observes a fresh prepare() result with a
        // new observer.
        handleThrowable(error, { showRetry { observeVersionState() } }, { openLogin() })
    }

    private fun observeVersionState() {
        viewModel.prepare().observe(this, Observer {
            // Loading and the data read in Success have no effect, so only Success and Failure
            // move the flow on.
            when (it) {
                is Resource.Loading -> it.data
                is Resource.Success -> {
                    it.data
                    handleDeepLink()
                }
                is Resource.Failure -> handleError(it.error)
            }
        })
    }

    private fun goToHome() {
        startActivity(navigator().homeIntent(this))
        finish()
    }

    private fun openLogin() {
        startActivity(navigator().loginIntent(this))
        finish()
    }

    private fun handleDeepLink() {
        val data = intent.data
        // Without an intent URI there is no deep link, so the user goes straight to the home
        // screen.
        if (data == null) {
            goToHome()
        } else {
            val deepLinkHandler = DeepLinkHandler.getInstance(this)
            // navigate receives the deep link's parameters, and goToHome is passed as the
            // fallback.
            deepLinkHandler.handle(data, ::navigate, ::goToHome)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A rooted device is blocked before anything else.
        if (RootDetector.isRooted()) {
            startActivity(RootLockedActivity.createIntent(this))
            finish()
            return
        }
        checkPlayServices()
        versionChecker.check()
    }

}
