/*
 * Takes a promo code for one order and payment way, given as fragment arguments, and asks
 * OrderPaymentViewModel to apply it. Each tap observes the LiveData that applyPromo returns and
 * steps the loading dialog through its states. A success finishes the host activity with RESULT_OK
 * and the discount extras. A failure is either an InvalidPromoCodeError, shown under the field, or
 * any other error, passed to showErrorMessage. Build the fragment through newInstance, because the
 * click handler requires all three arguments.
 */
package shared.core.app.order.payment.presentation.promo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.common.error.http.InvalidPromoCodeError
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.core.app.order.payment.presentation.chooser.OrderPaymentViewModel

/**
 * A promo code for an order paid in a chosen way. An accepted code returns its discount
 * ("DISCOUNT") and the code ("PROMO_CODE"); a refused one says why under the field.
 */
class PromoCodeFragment : Fragment(R.layout.fragment_promo_code) {

    private val viewModel: OrderPaymentViewModel by viewModel()
    /**
     * Lazy, so the dialog is first built on the first Loading state, when the fragment is attached
     * and requireActivity can succeed.
     */
    private val loadingDialog by lazy { LoadingDialog(requireActivity()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val input = view.findViewById<EditText>(R.id.et_promo_code)
        val error = view.findViewById<TextView>(R.id.tv_promo_error)
        view.findViewById<Button>(R.id.btn_apply_promo).setOnClickListener {
            val code = input.text.toString().trim()
            // A blank or whitespace-only code makes no call.
            if (code.isEmpty()) return@setOnClickListener
            val args = requireArguments()
            // Every tap starts a new request and observer, bound to viewLifecycleOwner so it stops
            // with the view; a missing argument throws here.
            viewModel.applyPromo(code, args.getString(KEY_ORDER_ID)!!, args.getString(KEY_PAYMENT_TYPE)!!, args.getString(KEY_PAYMENT_CODE)!!)
                .observe(viewLifecycleOwner, Observer {
                    when (it) {
                        is Resource.Loading -> loadingDialog.showLoading(it.isLoading)
                        is Resource.Success -> {
                            loadingDialog.showLoading(false)
                            requireActivity().run {
                                // The caller that started this activity for a result receives
                                // these extras.
                                setResult(Activity.RESULT_OK, Intent().putExtra("DISCOUNT", it.data.amount).putExtra("PROMO_CODE", it.data.couponCode))
                                finish()
                            }
                        }
                        is Resource.Failure -> {
                            loadingDialog.showLoading(false)
                            val refused = it.error as? InvalidPromoCodeError
                            // The label shows only for a refused code; any other error hides it,
                            // so an earlier refusal message disappears.
                            error.visibility = if (refused != null) View.VISIBLE else View.GONE
                            if (refused != null) error.text = refused.errorMessage else requireActivity().showErrorMessage(it.error)
                        }
                    }
                })
        }
    }

    companion object {
        private const val KEY_ORDER_ID = "ORDER_ID"
        private const val KEY_PAYMENT_TYPE = "PAYMENT_TYPE"
        private const val KEY_PAYMENT_CODE = "PAYMENT_CODE"

        fun newInstance(orderId: String, paymentType: String, paymentCode: String) = PromoCodeFragment().apply {
            arguments = bundleOf(KEY_ORDER_ID to orderId, KEY_PAYMENT_TYPE to paymentType, KEY_PAYMENT_CODE to paymentCode)
        }
    }
}
