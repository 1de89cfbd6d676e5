/*
 * Hosts the `LionpaySdk` view so the user can register for one-click payments. `onCreate` embeds
 * the SDK view in `frame_lionpay` and makes this activity its listener. Each `onStart` fetches a
 * token through the view model until registration has begun. A successful fetch passes the token
 * and public key to `sdk.register`, and the SDK reports the outcome through the listener methods:
 * success opens a `LottieActivity` and closes this screen, while failure only closes it. A failed
 * token fetch shows a retry view inside the frame.
 */
package com.ixrozo.android.recharge.oneklik.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.recharge.presentation.OneKlikViewModel
import com.ixrozo.android.recharge.presentation.entity.RegisterEntity
import com.ixrozo.android.recharge.util.setupToolbar
import lionpay.sdk.android.core.LionpaySdk
import lionpay.sdk.android.core.LionpaySdkListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class OneKlikRegisterActivity : AppCompatActivity(), LionpaySdkListener {

    private val viewModel: OneKlikViewModel by viewModel()
    /**
     * Set just before `sdk.register`. It is not saved in instance state, so a recreated activity
     * starts at false and fetches a token again.
     */
    private var registerStarted = false
    /**
     * Holds the last `LiveData` observed, so the next `observeSdkToken` call can detach from it
     * instead of stacking observers on earlier fetches.
     */
    private var sdkTokenLiveData: LiveData<*>? = null
    /**
     * Built on first access, which is the `addView` call in `onCreate`, with this activity as its
     * context.
     */
    private val sdk by lazy {
        LionpaySdk(this, "DEV")
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, OneKlikRegisterActivity::class.java)
        }
    }

    private fun observeSdkToken() {
        // Removes every observer this activity owns on the previous `LiveData`; on the first call
        // the reference is null and nothing happens.
        sdkTokenLiveData?.removeObservers(this)
        viewModel.getSdkToken().also { sdkTokenLiveData = it }.observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading    -> {
                    if (resource.isInProgress)
                        findViewById<FrameLayout>(R.id.frame_lionpay)
                            ?.showLoading(R.layout.layout_loading_default_detail)
                    else
                        findViewById<FrameLayout>(R.id.frame_lionpay)?.hideLoading()
                }
                is Resource.Success    -> {
                    registerWithToken(resource.item)
                }
                is Resource.Failure    -> {
                    handleError(resource.throwable, ::onFailedGetSdkToken)
                }
            }
        })
    }

    /**
     * The throwable is not used. Retry clears the error and calls `observeSdkToken`, which drops
     * the failed `LiveData` and starts a new fetch.
     */
    private fun onFailedGetSdkToken(throwable: Throwable) {
        findViewById<FrameLayout>(R.id.frame_lionpay)?.showError {
            retry {
                findViewById<FrameLayout>(R.id.frame_lionpay)?.hideError()
                observeSdkToken()
            }
        }
    }

    private fun registerWithToken(data: RegisterEntity) {
        registerStarted = true
        // Token and public key come from the fetched `RegisterEntity`; the other three arguments
        // are fixed strings.
        sdk.register(
            data.token,
            "YOUR_APP_ID",
            "YOUR_PROJECT_ID",
            data.publicKey,
            "YOUR_MERCHANT_ID"
        )
    }

    /**
     * A cancel from the SDK leaves this activity open.
     */
    override fun onCancel() {
        // no-op
    }

    /**
     * All four values from the SDK are ignored. The success screen is started first and then this
     * activity finishes, so back from that screen does not return here.
     */
    override fun onRegisterSuccess(headerKey: String?, headerValue: String?, referenceId: String?, publicKey: String?) {
        startActivity(LottieActivity.createIntent(this, "LOTTIE_ONEKLIK_SUCCESS_REGISTER"))
        finish()
    }

    /**
     * `errorMessage` is ignored, and the screen closes without setting a result.
     */
    override fun onRegisterFailed(errorMessage: String?) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_klik)
        setupToolbar()
        // The SDK view is attached and its listener set before `onStart` can trigger a fetch and
        // `register`, since `onCreate` always runs first.
        findViewById<FrameLayout>(R.id.frame_lionpay)?.addView(sdk)
        sdk.setListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the activity comes back to the foreground. Once registration has
        // begun, the token is not fetched again. Until then, each onStart replaces the previous observer.
        if (!registerStarted)
            observeSdkToken()
    }

    /**
     * Transaction creation is not handled on this screen.
     */
    override fun onTransactionCreated(lionpayTransactionId: String?) {
    }
}
