/*
 * Shows the POS catalogue in a list and reloads it from the shared BluetoothViewModel on every
 * search edit and on each resume. It adds a tapped item, or the item of a scanned barcode, to the
 * cart. Both paths end in addToCart, which asks the view model for one line and shows a toast only
 * when that fails with an out-of-stock error. load keeps the latest search LiveData in
 * itemsSearch, so only one search is observed at a time. A scan result is looked up in the
 * catalogue by barcode before it is added.
 */
package lib.core.main.pos.feature.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core.main.pos.domain.model.PosItemPagination
import app.shared.common.SimpleTextWatcher
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.pos.main.activity.POSBarcodeActivity
import com.ixrozo.android.pos.main.exceptions.POSOutOfStockException
import com.ixrozo.common.extension.formatCurrency
import lib.core.main.pos.BluetoothViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The cashier's first tab: the catalogue to pick items from, searched by name, or an item found
 * by its scanned barcode; each pick puts one piece into the cart.
 */
class ChooseItemFragment : Fragment(R.layout.fragment_pos_choose_item) {

    /**
     * Scoped to the host activity, so this tab and the other tabs of the same activity share one
     * view model and one cart.
     */
    private val viewModel: BluetoothViewModel by sharedViewModel()
    /**
     * A tapped row's isActive goes in as the hasStock argument, the same slot the scan path fills
     * from the catalogue's hasStock.
     */
    private val adapter = ItemAdapter { addToCart(it.productId, it.name, it.price, it.costPrice, it.isActive, it.stock) }
    /**
     * The last search's LiveData, kept so that load can detach it before it starts a new query;
     * without this, an older, slower result could overwrite the list of a newer query.
     */
    private var itemsSearch: LiveData<*>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_items).adapter = adapter
        val search = view.findViewById<EditText>(R.id.et_search)
        search.addTextChangedListener(object : SimpleTextWatcher() {
            // Every edit reloads with the whole field text; clearing the field loads with the
            // query "".
            override fun afterTextChanged(s: android.text.Editable?) = load(s.toString())
        })
        view.findViewById<View>(R.id.btn_scan).setOnClickListener {
            // The scanner's result comes back through onActivityResult under REQ_SCAN.
            startActivityForResult(POSBarcodeActivity.createIntent(it.context, false), REQ_SCAN)
        }
    }

    /** Each time it is shown (again after a sale), the catalogue is read: its stock may have changed. */
    override fun onResume() {
        super.onResume()
        // Reuses the text still in the search field, so the reloaded list matches what is typed.
        load(requireView().findViewById<EditText>(R.id.et_search).text.toString())
    }

    private fun load(query: String) {
        itemsSearch?.removeObservers(viewLifecycleOwner)
        // Success replaces the whole list; Loading and any other state leave the shown rows as
        // they are.
        viewModel.getItems(query, 1).also { itemsSearch = it }.observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Success -> adapter.items = it.data.items
                is Resource.Failure -> activity?.showErrorMessage(it.error)
                else -> {}
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK scan result with data goes on; a cancel or another request code is ignored.
        if (requestCode != REQ_SCAN || resultCode != Activity.RESULT_OK || data == null) return
        // Missing extras fall back to "" for the name and 0.0 for both prices.
        val name = data.getStringExtra("name").orEmpty()
        val price = data.getDoubleExtra("price", 0.0)
        val priceBase = data.getDoubleExtra("priceBase", 0.0)
        // the catalogue's item of the barcode, so that its stock counts; else a line of its own
        viewModel.findItemByBarcode(data.getStringExtra("barcode").orEmpty(), true).observe(this, Observer {
            // The name and prices always come from the scan. On success the catalogue supplies the
            // productId and stock. On failure the line is added with productId 0, hasStock false
            // and stock 0, as ManualInputFragment adds its items.
            when (it) {
                is Resource.Success -> addToCart(it.data.productId, name, price, priceBase, it.data.hasStock, it.data.stock)
                is Resource.Failure -> addToCart(0, name, price, priceBase, false, 0)
                else -> {}
            }
        })
    }

    private fun addToCart(productId: Int, name: String, price: Double, priceBase: Double, hasStock: Boolean, stock: Int) {
        viewModel.addToCart(productId, name, price, priceBase, hasStock, stock).observe(this, Observer {
            // Only an out-of-stock failure is shown here; success and other failures show nothing.
            if (it is Resource.Failure && it.error is POSOutOfStockException) {
                Toast.makeText(context, R.string.label_error_empty_stock, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private class ItemAdapter(private val onClick: (PosItemPagination.Item) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Assigning replaces all rows and redraws the whole list.
         */
        var items: List<PosItemPagination.Item> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pos_choose, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.tv_item_name).text = item.name
            holder.itemView.findViewById<TextView>(R.id.tv_item_price).text = item.price.formatCurrency()
            holder.itemView.findViewById<TextView>(R.id.tv_item_stock).text =
                if (item.isActive) holder.itemView.context.getString(R.string.label_item_stock, item.stock, item.unit) else ""
            // The listener is set again on each bind, so a reused holder always reports its
            // current item.
            holder.itemView.setOnClickListener { onClick(item) }
        }

        override fun getItemCount() = items.size
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out the scanner's result.
         */
        private const val REQ_SCAN = 10004

        fun newInstance() = ChooseItemFragment()
    }
}
