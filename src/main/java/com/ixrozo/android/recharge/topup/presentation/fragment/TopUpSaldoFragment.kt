/*
 * Reads the amount, asks the wallet API for a top-up order and opens the payment chooser with the
 * order's id. A ForbiddenError opens the KTP screen instead. WalletApi comes from the Dagger
 * component of the host TopUpSaldoActivity and is injected in onViewCreated, so the host must be
 * that activity. Each request's subscription is held in the fragment's CompositeDisposable and is
 * cleared with the view.
 */
package com.ixrozo.android.recharge.topup.presentation.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.recharge.topup.activity.TopUpKTPActivity
import com.ixrozo.android.recharge.topup.presentation.TopUpSaldoActivity
import com.ixrozo.common.error.http.ForbiddenError
import com.ixrozo.data.wallet.api.WalletApi
import io.reactivex.rxjava3.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Topping up the agent's wallet: the amount makes a top-up order, which is then paid in the
 * payment chooser like any order. An agent whose ID card (KTP) the server lacks is sent to give it.
 */
class TopUpSaldoFragment : Fragment() {

    @Inject
    lateinit var walletApi: WalletApi

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_top_up_saldo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as TopUpSaldoActivity).component.inject(this)
        val button = view.findViewById<Button>(R.id.btn_top_up)
        button.setOnClickListener {
            // Keeps only digits, so "Rp 50.000" becomes "50000"; text without digits sends an
            // empty string.
            val amount = view.findViewById<EditText>(R.id.et_top_up_amount).text.toString().filter { it.isDigit() }
            (disposables + walletApi.makeTopUpOrder(amount).map { it.body()!! }.compose(IoThreadScheduler()))
                .observe(viewLifecycleOwner, Observer {
                    // Disabled while loading, so repeated taps cannot create extra orders.
                    button.isEnabled = it !is Resource.Loading
                    when (it) {
                        is Resource.Success -> startActivity(OrderPaymentChooserActivity.createIntent(requireContext(), it.data.id))
                        is Resource.Failure -> if (it.error is ForbiddenError) startActivity(TopUpKTPActivity.createIntent(requireContext()))
                            else requireActivity().handleError(it.error)
                        else -> Unit
                    }
                })
        }
    }

    override fun onDestroyView() {
        // clear, unlike dispose, keeps the container usable when the view is recreated.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = TopUpSaldoFragment()
    }
}
