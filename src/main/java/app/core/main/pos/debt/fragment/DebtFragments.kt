/*
 * Holds the due-debt list and the two reminder previews. DebtFragmentFactory stores the filter in
 * the arguments, and DueDebtFragment reads it on every resume to ask the view model for matching
 * debts, then feeds the results to its adapter. The share fragments read from the shareBundle of
 * their host POSDebtHistoryShareActivity, so they must be attached to that activity. The WhatsApp
 * preview also hands its rendered bitmap back to the activity, so the bitmap exists only after
 * that fragment's view is created.
 */
package app.core.main.pos.debt.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.pos.debt.BluetoothViewModel
import app.module.pos.debt.presentation.adapter.DebtAdapter
import app.module.pos.debt.presentation.model.DebtItem
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.pos.debt.activity.POSDebtHistoryDetailActivity
import com.ixrozo.android.pos.debt.activity.POSDebtHistoryShareActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The debtors whose due date matches [ARG_FILTER] ("date<", "date:" or "date>" and a day); a row
 * opens the debtor.
 */
class DueDebtFragment : Fragment(R.layout.fragment_pos_debt_due) {

    /**
     * Koin's viewModel delegate resolves the view model on first access.
     */
    private val viewModel: BluetoothViewModel by viewModel()
    /**
     * The adapter is created lazily once per fragment instance and is kept when the view is
     * re-created.
     */
    private val adapter by lazy { DebtAdapter() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_due).run {
            layoutManager = LinearLayoutManager(context)
            // Inside run, a plain `adapter` would mean the RecyclerView's own property; the
            // qualified name selects the fragment's adapter.
            adapter = this@DueDebtFragment.adapter
        }
        adapter.setEmptyState(EmptyStateModel(R.drawable.il_customer_record_empty, R.string.label_due_empty_title, R.string.label_due_empty_desc))
        // A tapped row opens the detail screen with that item's id.
        adapter.setOnItemClickListener { startActivity(POSDebtHistoryDetailActivity.createIntent(requireContext(), it.id)) }
        adapter.setOnRetryListener { load() }
    }

    override fun onResume() {
        super.onResume()
        // Loading here fetches the list again each time the fragment returns to the front, for
        // example after a detail screen closes.
        load()
    }

    private fun load() {
        // Without the argument the filter is sent as ""; requireArguments throws when no arguments
        // bundle was set.
        viewModel.getDueDebts(requireArguments().getString(ARG_FILTER).orEmpty()).observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Loading -> adapter.setState(if (it.isLoading) 1 else 0)
                is Resource.Success -> {
                    adapter.clear()
                    // Each due debt becomes a DebtItem built from its code, id, name, date and
                    // amount.
                    adapter.setItems(it.data.map { d -> DebtItem(d.code, d.id, d.name, d.date, d.amount) })
                }
                is Resource.Failure -> adapter.setState(2)
            }
        })
    }

    companion object {
        const val ARG_FILTER = "FILTER"
    }
}

object DebtFragmentFactory {
    /**
     * Every call returns a new fragment whose filter is stored under ARG_FILTER, where load reads
     * it.
     */
    fun create(filter: String): Fragment = DueDebtFragment().apply { arguments = Bundle().apply { putString(DueDebtFragment.ARG_FILTER, filter) } }
}

/**
 * The reminder by WhatsApp: the debtor's statement as an image, which the share button sends.
 */
class WhatsAppShareFragment : Fragment(R.layout.fragment_pos_debt_share) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This cast throws ClassCastException if the fragment sits in any other activity.
        val activity = requireActivity() as POSDebtHistoryShareActivity
        val bitmap = BluetoothViewModel.render(activity.shareBundle.detail.lines())
        // The bitmap is stored on the activity so its share button has the image to send.
        activity.bitmap = bitmap
        view.findViewById<ImageView>(R.id.iv_share_preview).setImageBitmap(bitmap)
        view.findViewById<TextView>(R.id.tv_share_preview).text = activity.shareBundle.detail
    }
}

/**
 * The reminder by SMS: the text that the share button puts in the message.
 */
class SmsShareFragment : Fragment(R.layout.fragment_pos_debt_share) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout is shared with the WhatsApp preview, so its image view is hidden here.
        view.findViewById<ImageView>(R.id.iv_share_preview).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_share_preview).text = (requireActivity() as POSDebtHistoryShareActivity).shareBundle.smsBody
    }
}

object WhatsAppShareFragmentProvider {
    /**
     * Returns a new fragment instance on each call.
     */
    fun create(): Fragment = WhatsAppShareFragment()
}

object SmsShareFragmentProvider {
    fun create(): Fragment = SmsShareFragment()
}
