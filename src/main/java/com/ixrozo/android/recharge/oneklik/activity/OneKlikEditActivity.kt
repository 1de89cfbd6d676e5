/*
 * Hosts the OneKlik SDK view and launches it with a token fetched from OneKlikViewModel. On the
 * first onStart it observes the token LiveData. Loading states show or hide a loading view, and a
 * failure shows an error view whose retry repeats the fetch. On success it launches the SDK with
 * the token, the user id and the XCO_ID extra. The SDK then reports back through the SDKListener
 * callbacks. Success finishes with RESULT_OK and no data, while SDK failure finishes without
 * setting a result.
 */
package com.ixrozo.android.recharge.oneklik.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.hideErrorView
import com.ixrozo.android.arch.extension.hideLoading as hideLoadingView
import com.ixrozo.android.arch.extension.showErrorView as showErrorWithRetryView
import com.ixrozo.android.arch.extension.showLoading as showLoadingView
import com.ixrozo.android.recharge.presentation.OneKlikViewModel
import com.ixrozo.android.recharge.presentation.entity.RegisterEntity
import com.ixrozo.android.recharge.util.ToolbarHelper
import kotlinx.android.synthetic.main.activity_one_klik.*
import lib.oneklik.sdk.view.SDKClient
import lib.oneklik.sdk.view.SDKListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class OneKlikEditActivity : AppCompatActivity(), SDKListener {

    /**
     * Added to flContent and given this activity as listener in onCreate, before onStart can call
     * launch.
     */
    private val sdkClient: SDKClient by lazy { SDKClient(this, "DEV") }
    private val viewModel: OneKlikViewModel by viewModel()

    /**
     * Set only once a token arrives, so onStart keeps re-fetching until the SDK has been launched.
     */
    private var tokenRequested = false

    override fun onSdkFailure(errorMessage: String?) {
        // No setResult here, so the caller receives Android's default RESULT_CANCELED.
        finish()
    }

    override fun onSdkReady() {
        // Dummy function, do nothing
    }

    override fun onSdkSuccess(
        message: String?,
        token: String?,
        phoneNumber: String?,
        nominal: String?
    ) {
        // The caller learns only that the SDK succeeded, because the token, phone number and
        // nominal are not passed on.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onSdkOtpReceived(otp: String?) {
        // Dummy function, do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_one_klik)
        ToolbarHelper.setup(this)

        flContent?.addView(sdkClient)
        sdkClient.setListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        // Stops a later onStart, such as one after returning from the background, from fetching a
        // new token and launching the SDK again.
        if (!tokenRequested)
            fetchToken()
    }

    private fun fetchToken() {
        observeTokenState()
    }

    private fun observeTokenState() {
        // Tied to this activity's lifecycle, so updates arrive only while it is started and stop
        // when it is destroyed.
        viewModel.getSdkToken().observe(this, {
            when (it) {
                is Resource.Loading -> {
                    if (it.isLoading)
                        flContent?.showLoadingView(R.layout.layout_loading_default_detail)
                    else
                        flContent?.hideLoadingView()
                }
                is Resource.Success -> {
                    onTokenReceived(it.data)
                }
                is Resource.Failure -> {
                    // ErrorHandler is given onFailedGetSdkToken as the callback used to show the
                    // retry view.
                    ErrorHandler.handleError(this, it.error, ::onFailedGetSdkToken)
                }
            }
        })
    }

    private fun onFailedGetSdkToken(exception: Throwable) {
        flContent?.showErrorWithRetryView {
            onRetry {
                // Clears the error view before re-observing, so the loading view can take its
                // place.
                flContent?.hideErrorView()
                fetchToken()
            }
        }
    }

    private fun onTokenReceived(registerEntity: RegisterEntity) {
        submitRequest(registerEntity)
    }

    private fun submitRequest(entity: RegisterEntity) {
        // Set before launching, so the guard in onStart holds even if the SDK triggers lifecycle
        // changes.
        tokenRequested = true
        // Null when the activity was started without createIntent, and is passed to the SDK as is.
        val xcoId = intent.getStringExtra(XCO_ID)

        sdkClient.launch(
            entity.token,
            "API_KEY_PLACEHOLDER",
            "API_SECRET_PLACEHOLDER",
            entity.userId,
            "MERCHANT_ID_PLACEHOLDER",
            xcoId
        )
    }

    companion object {
        private const val XCO_ID = "XCO_ID"

        fun createIntent(context: Context, xcoId: String): Intent {
            return Intent(context, OneKlikEditActivity::class.java).apply {
                putExtra(XCO_ID, xcoId)
            }
        }
    }
}
