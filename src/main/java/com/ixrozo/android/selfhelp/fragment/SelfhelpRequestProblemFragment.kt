/*
 * Shows the problem form for one order and sends it as a help ticket. On creation it loads the
 * complaints for the PRODUCT_TYPE argument into a RadioGroup. Checking one stores its text in the
 * host activity's pendingValue and enables the send button. send builds a TicketRequest from that
 * value, the activity's orderId, the detail text and the arguments, and posts it. On success it
 * opens SelfhelpSuccessActivity, sets RESULT_OK and finishes the activity. It must be hosted by
 * SelfhelpRequestActivity and created with newInstance.
 */
package com.ixrozo.android.selfhelp.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import com.ixrozo.android.selfhelp.activity.SelfhelpRequestActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpSuccessActivity
import com.ixrozo.android.selfhelp.model.TicketRequest
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The form of a problem with an order: one of the problems known for its product type, and what
 * happened; sent as a help ticket, it leads to the thank-you and closes the request (RESULT_OK).
 */
class SelfhelpRequestProblemFragment : Fragment() {

    /**
     * Koin gives this fragment its own SelfhelpViewModel.
     */
    private val viewModel: SelfhelpViewModel by viewModel()
    /**
     * Lazy because the dialog needs the activity, which exists only once the fragment is attached.
     */
    private val loading by lazy { LoadingDialog(requireActivity()) }
    /**
     * The cast throws if the host is any other activity.
     */
    private val request get() = requireActivity() as SelfhelpRequestActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_selfhelp_request_problem, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A tap before any problem is checked does nothing, because send returns while
        // pendingValue is null.
        view.findViewById<Button>(R.id.btn_send).setOnClickListener { send(view) }
        loadComplaints(view)
    }

    private fun loadComplaints(view: View) {
        val container = view.findViewById<FrameLayout>(R.id.fl_main)
        // A missing product type is sent as an empty string.
        viewModel.complaints(arguments?.getString(PRODUCT_TYPE).orEmpty()).observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Loading -> if (it.isLoading) container.showLoading(R.layout.layout_loading_default_list) else container.hideLoading()
                is Resource.Failure -> request.handleError(it.error) { container.showError { onRetry { loadComplaints(view) } } }
                is Resource.Success -> view.findViewById<RadioGroup>(R.id.rg_problem).run {
                    // Clears earlier buttons so that a retry's Success does not add the complaints
                    // twice.
                    removeAllViews()
                    // One RadioButton per complaint, with its text as the value that gets stored.
                    it.data.forEach { problem -> addView(RadioButton(context).apply { text = problem }) }
                    // Stores the choice on the activity, where send reads it. If the checked id
                    // matches no button, the value becomes null and send then does nothing, even
                    // though the button stays enabled.
                    setOnCheckedChangeListener { group, id ->
                        request.pendingValue = group.findViewById<RadioButton>(id)?.text?.toString()
                        view.findViewById<Button>(R.id.btn_send).isEnabled = true
                    }
                }
            }
        })
    }

    private fun send(view: View) {
        // Nothing is sent until a problem is chosen.
        val problem = request.pendingValue ?: return
        val orderId = request.orderId.orEmpty()
        // The subject is the problem alone when there is no order id, and otherwise "<problem> -
        // Order <orderId>".
        val ticket = TicketRequest(
            if (orderId.isEmpty()) problem else "$problem - Order $orderId",
            view.findViewById<EditText>(R.id.et_detail).text.toString(),
            orderId,
            arguments?.getString(PRODUCT_TYPE).orEmpty(),
            arguments?.getString(PAYMENT_CODE).orEmpty()
        )
        // Each tap posts a new request and observes its own LiveData.
        viewModel.postRequest(ticket).observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Loading -> loading.setLoading(it.isLoading)
                is Resource.Failure -> request.handleError(it.error)
                is Resource.Success -> {
                    // The thank-you screen starts before finish, and RESULT_OK tells the caller
                    // that the request went through.
                    startActivity(SelfhelpSuccessActivity.createIntent(request))
                    request.setResult(Activity.RESULT_OK)
                    request.finish()
                }
            }
        })
    }

    companion object {
        private const val PRODUCT_TYPE = "PRODUCT_TYPE"
        private const val PAYMENT_CODE = "PAYMENT_CODE"

        /**
         * Null values are stored as null and read back as empty strings by orEmpty.
         */
        fun newInstance(productType: String?, paymentCode: String?) = SelfhelpRequestProblemFragment().apply {
            arguments = Bundle().apply {
                putString(PRODUCT_TYPE, productType)
                putString(PAYMENT_CODE, paymentCode)
            }
        }
    }
}
