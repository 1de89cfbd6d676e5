package com.ixrozo.android.paylater

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.data.product.remote.model.Operator
import core.shared.main.coupon.fragment.showRows

/**
 * Follows [data] with a spinner over the screen: its result goes to [onSuccess], a failure shows the
 * server's message (or [onFailure] takes it).
 */
internal fun <T> Fragment.follow(data: LiveData<Resource<T>>, onFailure: (Throwable) -> Unit = { requireActivity().showErrorMessage(it) }, onSuccess: (T) -> Unit) {
    val loading = LoadingDialog(requireActivity())
    data.observe(viewLifecycleOwner, Observer {
        when (it) {
            is Resource.Loading -> loading.showLoading(it.isLoading)
            is Resource.Success -> onSuccess(it.data)
            is Resource.Failure -> onFailure(it.error)
        }
    })
}

/** Lists the providers of [productType] in the layout's rows; one tapped goes to [onChosen]. */
internal fun Fragment.showProviders(viewModel: PayLaterViewModel, productType: String, onChosen: (Operator) -> Unit) {
    requireView().findViewById<View>(R.id.tv_coupon_input).visibility = View.GONE
    requireView().findViewById<TextView>(R.id.tv_coupon_empty).setText(R.string.label_paylater_no_provider)
    showRows({ viewModel.operators(productType) }) { operator -> Triple(operator.name, "", { onChosen(operator) }) }
}
