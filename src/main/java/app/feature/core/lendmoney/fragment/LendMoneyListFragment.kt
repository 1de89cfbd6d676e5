/*
 * Base class for the lend-money list screens. A subclass supplies load and rows. This class
 * observes load's LiveData for the view's lifetime and maps each state: Loading to a skeleton,
 * Success to rows or the empty state, and Failure to handleError with a retry. Each row carries
 * its own click closure built in rows, so the adapter never sees the data type.
 */
package app.feature.core.lendmoney.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.feature.core.lendmoney.LendMoneyViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.clearState
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showEmptyState
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The lend-money screens' plain list: rows of a title and a value from [load], tapped through
 * [Row.onClick], with its loading, empty and retry states, and the [button] under it if any.
 */
abstract class LendMoneyListFragment<T> : Fragment() {

    /**
     * A row with a null onClick gets no click listener, so tapping it does nothing.
     */
    class Row(val title: String, val value: String, val onClick: (() -> Unit)? = null)

    /**
     * Subclasses load through this view model unless they build their own LiveData.
     */
    protected val viewModel: LendMoneyViewModel by viewModel()

    /**
     * The adapter lives as long as the fragment, not its view. onDestroyView detaches it from the
     * RecyclerView so the old view is not kept from it.
     */
    private val adapter = RowAdapter()

    abstract fun load(): LiveData<Resource<T>>

    abstract fun rows(data: T): List<Row>

    /** The title and description shown when there are no rows. */
    open fun empty(): Pair<String, String> = getString(R.string.label_sorry_data_not_found) to ""

    /** The text and the action of a button under the list. */
    open fun button(): Pair<Int, () -> Unit>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lend_money_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_lend_money).adapter = adapter
        // The button is touched only when button returns a pair. Otherwise the layout's own
        // visibility holds.
        button()?.let { (text, action) ->
            view.findViewById<Button>(R.id.btn_lend_money).apply {
                setText(text)
                visibility = View.VISIBLE
                setOnClickListener { action() }
            }
        }
        show()
    }

    override fun onDestroyView() {
        view?.findViewById<RecyclerView>(R.id.rv_lend_money)?.adapter = null
        super.onDestroyView()
    }

    /**
     * Each call calls load again and adds another observer tied to viewLifecycleOwner, so a retry
     * always starts a fresh request.
     */
    protected fun show() {
        val container = requireView().findViewById<FrameLayout>(R.id.fl_lend_money)
        load().observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Loading -> if (it.isLoading) container.showLoading(R.layout.layout_loading_default_list) else container.hideLoading()
                is Resource.Success -> {
                    // LiveData observers run on the main thread, so rows may call getString,
                    // requireArguments or requireContext.
                    val rows = rows(it.data)
                    adapter.items = rows
                    // The adapter is still given the empty list, so rows from an earlier load are
                    // cleared under the empty state.
                    if (rows.isEmpty()) empty().let { (title, description) -> container.showEmptyState(R.drawable.il_still_notfoundglobal, title, description) }
                    else container.clearState()
                }
                is Resource.Failure -> requireActivity().handleError(it.error) {
                    container.showError {
                        message(getString(R.string.try_again))
                        // Retrying is simply show again, which loads from scratch.
                        onRetry(::show)
                    }
                }
            }
        })
    }

    private class RowAdapter : RecyclerView.Adapter<RowAdapter.Holder>() {

        var items: List<Row> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_loan_row, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = items[position]
            holder.title.text = row.title
            holder.value.text = row.value
            // Passing null clears the listener a recycled holder kept from an earlier row.
            holder.itemView.setOnClickListener(row.onClick?.let { click -> View.OnClickListener { click() } })
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.tv_title)
            val value: TextView = view.findViewById(R.id.tv_value)
        }
    }
}
