package com.ixrozo.android.widget

import android.app.Activity
import com.ixrozo.data.product.remote.ProductApi
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.java.KoinJavaComponent.get

/**
 * Whether the screen's product (its PRODUCT_TYPE extra) can be sold now: the screen goes on only
 * when the server says that all of the type's products can; else it shows its retry state.
 */
class WidgetPresenter private constructor(private val activity: Activity, private val callback: Callback?, private val callbacks: Callbacks?) {

    constructor(activity: Activity, callback: Callback) : this(activity, callback, null)

    constructor(activity: Activity, callbacks: Callbacks) : this(activity, null, callbacks)

    interface Callback {
        fun onWidgetError()
    }

    interface Callbacks {
        fun showLoading(b: Boolean)
        fun onRetry()
        fun showRetryState()
    }

    private fun check(onChecked: (Boolean) -> Unit) {
        get(ProductApi::class.java).getProductStatus(activity.intent.getStringExtra("PRODUCT_TYPE").orEmpty())
            .map { response -> response.body()!!.all { it.available } }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (!activity.isFinishing) onChecked(it) }, { if (!activity.isFinishing) onChecked(false) })
    }

    /** Checks the product; a product that can't be sold (or no answer) is the callback's error. */
    fun load() = check { available -> if (!available) callback?.onWidgetError() }

    /** Checks the product under the loading state, then loads the screen (onRetry) or offers a retry. */
    fun start() {
        callbacks?.showLoading(true)
        check { available ->
            callbacks?.showLoading(false)
            if (available) callbacks?.onRetry() else callbacks?.showRetryState()
        }
    }
}
