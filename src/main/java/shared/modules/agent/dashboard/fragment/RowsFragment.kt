/*
 * Base of the dashboard pages: once the view exists, it observes the subclass's load() and sends
 * each of Loading, Success and Failure to a loading overlay, to bind(), or to an error view whose
 * retry observes again. Subclasses show data only through setTotal and setRows. These look views
 * up on each call and do nothing once the view is gone.
 */
package shared.modules.agent.dashboard.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import java.text.NumberFormat
import java.util.Locale

/**
 * A dashboard page: a total on top and rows of a title and a value under it, some of which open
 * another screen. Loads its data in [load] and shows it in [bind].
 */
abstract class RowsFragment<T> : Fragment(R.layout.fragment_agent_rows) {

    /**
     * Called on the first observation and again on every retry, and the view model builds a new
     * request each time it is asked.
     */
    abstract fun load(): LiveData<Resource<T>>

    abstract fun bind(data: T)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_rows).layoutManager = LinearLayoutManager(context)
        observe()
    }

    private fun observe() {
        val root = view?.findViewById<FrameLayout>(R.id.fl_rows) ?: return
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and bind runs
        // only while the views exist.
        load().observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Loading -> if (it.isLoading) root.showLoading(R.layout.layout_loading_default_list) else root.hideLoading()
                is Resource.Success -> bind(it.data)
                is Resource.Failure -> root.showError { onRetry { observe() } }
            }
        }
    }

    /** Shows [total] above the rows; null hides it. */
    fun setTotal(total: String?) {
        view?.findViewById<TextView>(R.id.tv_rows_total)?.apply {
            text = total
            visibility = if (total == null) View.GONE else View.VISIBLE
        }
    }

    /** Shows [rows] (title, value, and what a tap on the row opens), or [empty] when there are none. */
    fun setRows(rows: List<Triple<String, String, (() -> Unit)?>>, empty: String = "") {
        view?.findViewById<RecyclerView>(R.id.rv_rows)?.adapter = RowAdapter(rows)
        view?.findViewById<TextView>(R.id.tv_rows_empty)?.apply {
            text = empty
            // Each call swaps in a new adapter, and the empty message shows only when the list has
            // no rows.
            visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    class RowAdapter(private val rows: List<Triple<String, String, (() -> Unit)?>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            View.inflate(parent.context, R.layout.item_agent_row, null).apply {
                // View.inflate with a null parent gives the row no layout params, so full width
                // and wrapped height are set here.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (title, value, onClick) = rows[position]
            (holder.itemView as LinearLayout).run {
                findViewById<TextView>(R.id.tv_row_title).text = title
                findViewById<TextView>(R.id.tv_row_value).text = value
                // setOnClickListener(null) does not make a view unclickable. For that reason
                // isClickable is set after it, from whether this row has an action, so a reused
                // holder keeps no earlier row's behaviour.
                setOnClickListener(onClick?.let { { _: View -> it() } })
                isClickable = onClick != null
            }
        }

        override fun getItemCount() = rows.size
    }

    companion object {
        /**
         * Formats with Indonesian grouping, so 154000.0 becomes "Rp 154.000".
         */
        fun rupiah(amount: Double): String = "Rp " + NumberFormat.getNumberInstance(Locale("in", "ID")).format(amount)
    }
}
