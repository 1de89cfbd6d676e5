/*
 * Shows the bill from the arguments. On the repay button it creates an order from the product type
 * and plan code, then opens the payment chooser with the returned order id and finishes this
 * activity, so back does not return here.
 */
package com.ixrozo.android.paylater.repay.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.paylater.PayLaterViewModel
import com.ixrozo.android.paylater.follow
import com.ixrozo.android.paylater.repay.model.RepaymentEntity
import com.ixrozo.common.extension.currencyFormat
import org.koin.androidx.viewmodel.ext.android.viewModel

/** A customer's bill as found: repaid through an order, paid in the payment chooser. */
class RepaymentInquiryFragment : Fragment(R.layout.fragment_paylater_inquiry) {

    private val viewModel: PayLaterViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val entity = args.getParcelable<RepaymentEntity>(KEY_ENTITY)!!
        requireActivity().setTitle(R.string.title_paylater_repayment)
        // The detail string takes name, number, due date and amount in that order. A null due date
        // shows as empty, and the amount goes through currencyFormat.
        view.findViewById<TextView>(R.id.tv_paylater_detail).text = getString(R.string.label_paylater_repayment_detail,
            entity.customerName, entity.customerNo, entity.dueDate.orEmpty(), entity.amount.currencyFormat())
        view.findViewById<TextView>(R.id.btn_paylater_submit).apply {
            setText(R.string.button_paylater_repay)
            setOnClickListener {
                // Every tap starts a new repay call with its own loading dialog. A failure shows
                // its error through follow's default and leaves the screen open.
                follow(viewModel.repay(args.getString(KEY_TYPE)!!, args.getString(KEY_PLAN)!!, entity)) {
                    startActivity(OrderPaymentChooserActivity.createIntent(requireContext(), it))
                    requireActivity().finish()
                }
            }
        }
    }

    companion object {
        private const val KEY_TYPE = "PRODUCT_TYPE"
        private const val KEY_PLAN = "PLAN_CODE"
        private const val KEY_CUSTOMER_NO = "CUSTOMER_NO"
        private const val KEY_ENTITY = "ENTITY"

        fun newInstance(productType: String, planCode: String, customerNo: String, entity: RepaymentEntity) = RepaymentInquiryFragment().apply {
            arguments = bundleOf(KEY_TYPE to productType, KEY_PLAN to planCode, KEY_CUSTOMER_NO to customerNo, KEY_ENTITY to entity)
        }
    }
}
