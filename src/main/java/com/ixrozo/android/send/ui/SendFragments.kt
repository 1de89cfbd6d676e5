/*
 * Builds the parcel-sending screens as fragments on one base class that inflates a layout and
 * shows each call's loading, result or failure. The shipment form's steps write into the form held
 * by SendFormActivity, and each step moves on by replacing the activity's content with the next
 * step on the back stack. The last step checks out, opens the success screen and closes the form.
 * The address picker works the same way inside SendAddressActivity, going from Province to Regency
 * to District, and returns the district's id and joined name as the activity's result.
 */
package com.ixrozo.android.send.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.send.SendViewModel
import com.ixrozo.android.send.activity.SendAddressActivity
import com.ixrozo.android.send.activity.SendFormActivity
import com.ixrozo.android.send.activity.SendOrderDetailActivity
import com.ixrozo.android.send.activity.SendPaymentSuccessActivity
import com.ixrozo.android.send.activity.SendTncActivity
import com.ixrozo.common.extension.CurrencyFormatter
import common.core.app.order.status.OrderStatusStyle
import org.koin.androidx.viewmodel.ext.android.viewModel

/*
 * The parcel screens' parts: the main screen's two tabs (a new shipment, the shipments sent), the
 * shipment form's steps (receiver, parcel and courier, payment) and the address picker's steps.
 */

object SendFormFragmentFactory {
    fun create(): Fragment = SendHomeFragment()
}

object OrderListFragmentFactory {
    fun create(): Fragment = SendOrderListFragment()
}

object FormAddressFragmentFactory {
    fun create(): Fragment = FormAddressFragment()
}

object AddressFragmentFactory {
    /** The places of [step] ("Province", "Regency", "District") under the place [parent]. */
    fun create(step: String, parent: String = ""): Fragment = AddressFragment().apply { arguments = bundleOf("STEP" to step, "PARENT" to parent) }
}

/** A fragment of [layout] that shows what its calls bring, and their failures as the app does. */
abstract class SendFragment(@LayoutRes private val layout: Int) : Fragment() {

    /**
     * Koin scopes this view model to the fragment itself, so the steps share the shipment through
     * the activity's form, not through the view model.
     */
    protected val viewModel: SendViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    /**
     * Observes for the view's lifetime, so a step popped back into view observes again from its
     * rebuilt view. Loading toggles an overlay on the root view, success goes to onSuccess, and
     * failure goes to the activity's error handling.
     */
    protected fun <T> LiveData<Resource<T>>.show(onSuccess: (T) -> Unit) = observe(viewLifecycleOwner, Observer {
        val root = view as? ViewGroup
        when (it) {
            is Resource.Loading -> if (it.isLoading) root?.showLoading(R.layout.layout_loading_default_detail) else root?.hideLoading()
            is Resource.Success -> onSuccess(it.data)
            is Resource.Failure -> requireActivity().handleError(it.error)
        }
    })

    /** This list filled with one row a text, each doing its action when tapped. */
    protected fun LinearLayout.rows(items: List<Pair<String, () -> Unit>>) {
        // Clears old rows first, so filling the list again, as each rates request does, replaces
        // the rows rather than appending to them.
        removeAllViews()
        items.forEach { (text, action) ->
            LayoutInflater.from(context).inflate(R.layout.item_recharge_row, this, false).apply {
                findViewById<TextView>(R.id.tv_row_title).text = text
                setOnClickListener { action() }
                // The inflated row is typed View, so this addView is the list's and adds the row
                // to it.
                addView(this)
            }
        }
    }

    /**
     * Trimmed, so a field of spaces reads as empty.
     */
    protected fun text(id: Int) = requireView().findViewById<EditText>(id).text.toString().trim()

    /**
     * The one shipment that all form steps fill. It lives in SendFormActivity, so these steps work
     * only there, since the cast throws in any other activity.
     */
    protected val form get() = (requireActivity() as SendFormActivity).form

    protected fun next(fragment: Fragment) {
        // Replacing the whole content and keeping the old step on the back stack lets Back return
        // to it, with its view built anew.
        parentFragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit()
    }
}

/** The first tab: where the courier picks up, and a new shipment. */
class SendHomeFragment : SendFragment(R.layout.fragment_send_home) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.store().show {
            view.findViewById<TextView>(R.id.tv_send_store).text = getString(R.string.label_send_store, it.name, it.phone, it.address)
        }
        view.findViewById<Button>(R.id.btn_send_create).setOnClickListener { startActivity(SendFormActivity.createIntent(requireContext())) }
    }
}

/** The second tab: the shipments, newest first, each opening its detail. */
class SendOrderListFragment : SendFragment(R.layout.fragment_send_list) {
    /**
     * Loaded on each resume, so the list is fresh after returning from a detail or from a new
     * shipment.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getOrders().show { orders ->
            requireView().findViewById<TextView>(R.id.tv_send_empty).visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_send_rows).rows(orders.map {
                "${it.receiverName} · ${OrderStatusStyle.label(it.status)} · ${rupiah(it.amount)}" to {
                    startActivity(SendOrderDetailActivity.newIntent(requireContext(), it.id))
                }
            })
        }
    }
}

/** The receiver and the district the parcel goes to (picked in the address picker). */
class FormAddressFragment : SendFragment(R.layout.fragment_send_form_address) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val area = view.findViewById<TextView>(R.id.tv_send_area)
        // The view is rebuilt when this step comes back from the stack, so a district already
        // picked is shown again from the form.
        if (form.coverageName.isNotEmpty()) area.text = form.coverageName
        area.setOnClickListener {
            ActivityLauncher.launch(requireActivity(), SendAddressActivity.createIntent(requireContext()), 2001) {
                onResult { _, resultCode, data ->
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // These keys match the extras AddressFragment sets when a district is
                        // picked.
                        form.coverageId = data.getStringExtra("COVERAGE_ID").orEmpty()
                        form.coverageName = data.getStringExtra("COVERAGE_NAME").orEmpty()
                        area.text = form.coverageName
                    }
                }
            }
        }
        view.findViewById<Button>(R.id.btn_send_next).setOnClickListener {
            // The fields are copied as they are, with no check, before the next step.
            form.receiverName = text(R.id.et_send_receiver_name)
            form.receiverPhone = text(R.id.et_send_receiver_phone)
            form.receiverAddress = text(R.id.et_send_receiver_address)
            next(FormPackageFragment())
        }
    }
}

/** The parcel (what, its weight and size, in the server's units) and the courier's service for it. */
class FormPackageFragment : SendFragment(R.layout.fragment_send_form_package) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.units().show { units ->
            val weight = units.weights.firstOrNull() ?: return@show
            val volume = units.volumes.firstOrNull() ?: return@show
            form.weightUnitId = weight.id
            form.volumeUnitId = volume.id
            view.findViewById<TextView>(R.id.tv_send_units).text = getString(R.string.label_send_units, weight.name, volume.name)
        }
        view.findViewById<Button>(R.id.btn_send_rates).setOnClickListener {
            form.itemName = text(R.id.et_send_item_name)
            form.weight = text(R.id.et_send_weight).toDoubleOrNull() ?: 0.0
            form.length = text(R.id.et_send_length).toDoubleOrNull() ?: 0.0
            form.width = text(R.id.et_send_width).toDoubleOrNull() ?: 0.0
            form.height = text(R.id.et_send_height).toDoubleOrNull() ?: 0.0
            // Each tap asks for rates anew with the form as it is now filled.
            viewModel.rates(form).show { rates ->
                view.findViewById<LinearLayout>(R.id.ll_send_rates).rows(rates.map {
                    "${it.courierName} (${it.duration}) ${rupiah(it.price)}" to {
                        // Only the rate's id goes on the form. The courier's label and price
                        // travel as the payment step's arguments, for its summary.
                        form.rateId = it.id
                        next(FormPaymentFragment.newInstance("${it.courierName} (${it.duration})", it.price))
                    }
                })
            }
        }
    }
}

/** The shipment in short, the ways to pay, and the terms; paying makes the shipment. */
class FormPaymentFragment : SendFragment(R.layout.fragment_send_form_payment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_send_summary).text = getString(
            R.string.label_send_summary, form.receiverName, form.coverageName, form.itemName,
            requireArguments().getString("COURIER"), rupiah(requireArguments().getDouble("PRICE"))
        )
        view.findViewById<TextView>(R.id.tv_send_tnc).setOnClickListener { startActivity(SendTncActivity.createIntent(requireContext())) }
        viewModel.paymentMethods().show { methods ->
            view.findViewById<LinearLayout>(R.id.ll_send_methods).rows(methods.map {
                it.name to {
                    // Checks out the shared form with the tapped method's code.
                    viewModel.checkout(form, it.code).show { order ->
                        startActivity(SendPaymentSuccessActivity.newIntent(requireContext(), order.id))
                        // Finishing the form's activity ends the whole form, so Back does not
                        // return to a paid shipment.
                        requireActivity().finish()
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Arguments, unlike constructor parameters, are restored with the fragment, so the summary
         * survives recreation.
         */
        fun newInstance(courier: String, price: Double) = FormPaymentFragment().apply { arguments = bundleOf("COURIER" to courier, "PRICE" to price) }
    }
}

/** One step of the address picker: a place picked opens the places under it; a district ends it. */
class AddressFragment : SendFragment(R.layout.fragment_send_list) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val step = requireArguments().getString("STEP").orEmpty()
        val activity = requireActivity() as SendAddressActivity
        viewModel.locations(step, requireArguments().getString("PARENT").orEmpty()).show { places ->
            view.findViewById<LinearLayout>(R.id.ll_send_rows).rows(places.map {
                it.name to {
                    // Any step other than Province or Regency stores its pick as the district.
                    when (step) {
                        "Province" -> activity.province = it.name
                        "Regency" -> activity.regency = it.name
                        else -> activity.district = it.name
                    }
                    if (step == "District") {
                        // The district ends the picker. Its id is the coverage, and the name joins
                        // district, regency and province in that order, e.g. "D, R, P".
                        activity.setResult(Activity.RESULT_OK, Intent().putExtra("COVERAGE_ID", it.id)
                            .putExtra("COVERAGE_NAME", listOf(activity.district, activity.regency, activity.province).joinToString(", ")))
                        activity.finish()
                    } else {
                        // Province leads to Regency and Regency to District, with the picked
                        // place's id as the next list's parent. The back stack lets Back go up one
                        // level.
                        parentFragmentManager.beginTransaction()
                            .replace(android.R.id.content, AddressFragmentFactory.create(if (step == "Province") "Regency" else "District", it.id))
                            .addToBackStack(null).commit()
                    }
                }
            })
        }
    }
}

/**
 * Puts "Rp " before the shared currency formatting.
 */
private fun rupiah(value: Double) = "Rp " + CurrencyFormatter.format(value)
