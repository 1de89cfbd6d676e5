/*
 * Shows a searchable, paged list of point-of-sale items and lets the user edit, restock, scan, add
 * or delete them. Changes to the query or page property drive every load: setting query resets
 * page to 1, and every assignment to page calls fetchItems, which observes the view model and
 * routes loading, success and failure to the matching view helpers. Success results pass a
 * staleness check before showItems rebuilds or extends the adapter, and showItems arms the scroll
 * listener that increments page. The first load happens in onResume, so every return to this
 * screen reloads from page 1.
 */
package com.ixrozo.android.pos.organize.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.common.SimpleTextWatcher
import app.core.common.extension.closeKeyboard
import app.core.common.extension.dpToPx
import core.modules.common.ext.hide
import app.core.common.extension.onChange
import core.modules.common.ext.show
import lib.core.base.navigation.RechargeViewModel
import app.core.main.pos.BluetoothViewModel
import shared.common.app.pos.data.entity.PosItemEntity
import app.core.main.pos.domain.model.PosItemPagination
import app.core.main.pos.presentation.adapter.POSOrganizeAdapter
import app.core.main.pos.presentation.model.organize.POSItem
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.clearEmpty
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideErrorView
import com.ixrozo.android.arch.extension.hideView
import com.ixrozo.android.arch.extension.showDefaultLoading
import com.ixrozo.android.arch.extension.showEmptyState
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.arch.extension.showErrorView
import com.ixrozo.android.base.presentation.ConfirmationDialog
import com.ixrozo.android.base.presentation.ConfirmationDialogData
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.addOnScrollListener
import com.ixrozo.android.base.presentation.widget.decoration.ItemOffsetDecoration
import com.ixrozo.android.pos.main.activity.POSBarcodeActivity
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.error.db.CacheException
import kotlin.properties.Delegates
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSOrganizeActivity : AppCompatActivity() {

    companion object Launcher {
        /**
         * Builds an explicit intent for this screen; it carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, POSOrganizeActivity::class.java)
        }
    }

    /**
     * Injected directly rather than through the view-model factory; it only starts the add or edit
     * flow via addCartFromPOS.
     */
    private val pageCache by inject<RechargeViewModel>()
    private val viewModel by viewModel<BluetoothViewModel>()

    private val adapter by lazy { POSOrganizeAdapter() }
    private val progressController by lazy { LoadingDialog(this) }

    /**
     * The observer fires on every assignment, even with an unchanged value, so any query change
     * restarts paging by setting page to 1, which in turn fetches.
     */
    private var query: String by Delegates.observable("") { _, _, _ ->
        page = 1
    }

    /**
     * Each assignment fetches with the current query. onResume, search, delete success and
     * scroll-to-end all reload through this setter, so assigning page 1 twice also fetches twice.
     */
    private var page: Int by Delegates.observable(1) { _, _, new ->
        fetchItems(query, new)
    }

    private fun setupViews() {
        this@POSOrganizeActivity.findViewById<RecyclerView>(R.id.rv)?.addItemDecoration(
            ItemOffsetDecoration { position, itemCount, rect ->
                rect.left = dpToPx(8, this).toInt()
                // Every item gets 8dp on the left, right and top, but only the last gets bottom
                // spacing, so gaps between rows stay 8dp instead of 16dp.
                rect.right = dpToPx(8, this).toInt()
                rect.top = dpToPx(8, this).toInt()
                if (position == itemCount - 1) rect.bottom = dpToPx(8, this).toInt()
            }
        )

        this@POSOrganizeActivity.findViewById<RecyclerView>(R.id.rv)?.adapter = adapter
        // Before offering options, checks whether the product is in a cart: a success result means
        // it is, so the user only gets an error; a CacheException failure is the path that opens
        // the options sheet.
        adapter.onDelete = { _, entity ->
            viewModel.checkItemInCart(entity.data.productId).observe(this) { result ->
                when (result) {
                    is Resource.Loading -> result.isLoading
                    // the item is still in a cart, so it cannot be organized
                    is Resource.Success -> showErrorMessage(getString(R.string.label_error_items_in_cart))
                    is Resource.Failure -> handleError(result.throwable, { err1 ->
                        if (err1 is CacheException) {
                            showItemOptions(entity)
                        } else {
                            // Any other failure shows the default error message.
                            showErrorMessage()
                        }
                    })
                }
            }
        }

        this@POSOrganizeActivity.findViewById<FrameLayout>(R.id.fl_scan)?.setOnClickListener {
            // The true flag is passed to the barcode screen as its second intent argument.
            startActivity(POSBarcodeActivity.createIntent(this, true))
        }

        this@POSOrganizeActivity.findViewById<Button>(R.id.btn_add)?.setOnClickListener {
            pageCache.addCartFromPOS(this, isNewItem = true)
        }

        setupToolbar(this@POSOrganizeActivity.findViewById<Toolbar>(R.id.toolbar))
    }

    /**
     * Acts only when the first page came back empty; an empty later page only refreshes the
     * adapter, so already loaded items stay visible.
     */
    private fun showEmptyState() {
        adapter.notifyDataSetChanged()
        if (page == 1) {
            this@POSOrganizeActivity.findViewById<RecyclerView>(R.id.rv)?.hide()
            // A blank query means the store has no items at all, while a non-blank query shows the
            // no-search-results text instead.
            if (query.isBlank()) {
                this@POSOrganizeActivity.findViewById<FrameLayout>(R.id.fl_empty)
                    ?.showEmptyState(
                        image = R.drawable.il_still_emptystock,
                        title = getString(R.string.empty_pos_item_title),
                        description = getString(R.string.empty_pos_item_subtitle)
                    )
            } else {
                this@POSOrganizeActivity.findViewById<FrameLayout>(R.id.fl_empty)
                    ?.showEmptyState(
                        image = R.drawable.il_still_emptystock,
                        title = getString(R.string.empty_pos_search_item_title),
                        description = getString(R.string.empty_pos_search_item_subtitle)
                    )
            }
            // White background and 2dp elevation frame the empty state; showItems undoes both when
            // items arrive.
            this@POSOrganizeActivity.findViewById<ConstraintLayout>(R.id.cl_content)?.setBackgroundResource(R.color.white)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this@POSOrganizeActivity.findViewById<ConstraintLayout>(R.id.cl_content)?.elevation =
                    dpToPx(2, this)
            }
        }
    }

    /**
     * The lambda is the view-specific error handler passed to handleError, which renders an error
     * view with a retry action inside cl_state.
     */
    private fun showError(err: Throwable) {
        handleError(err, {
            this@POSOrganizeActivity.findViewById<ConstraintLayout>(R.id.cl_state)
                ?.showErrorView {
                    onRetry {
                        this@POSOrganizeActivity.apply {
                            // Retry hides the error, the content and the empty view, then
                            // refetches the same query and page without touching the page
                            // property, so no second fetch is fired.
                            findViewById<ConstraintLayout>(R.id.cl_state)?.hideErrorView()
                            findViewById<ConstraintLayout>(R.id.cl_content)?.hide()
                            findViewById<FrameLayout>(R.id.fl_empty)?.hide()
                            fetchItems(query, page)
                        }
                    }
                }
        })
    }

    /**
     * Full-area loading state, used only for page 1; later pages use the list footer instead.
     */
    private fun showLoading(shouldShow: Boolean) {
        if (shouldShow) {
            this@POSOrganizeActivity.findViewById<ConstraintLayout>(R.id.cl_state)
                ?.showDefaultLoading(
                    R.layout.layout_loading_default_list
                )
        } else {
            this@POSOrganizeActivity.findViewById<ConstraintLayout>(R.id.cl_state)?.hideView()
        }
    }

    private fun setFooterLoading(showLoading: Boolean) {
        // Passes 3 to the adapter while loading and 0 otherwise.
        adapter.setFooterState(if (showLoading) 3 else 0)
    }

    /**
     * Copies each result into a PosItemEntity, passing 0 as the fourth constructor argument
     * instead of a value from the result.
     */
    private fun showItems(res: PosItemPagination) {
        val listResultDataBinding = res.items.map {
            POSItem(
                PosItemEntity(
                    it.id,
                    it.productId,
                    it.name,
                    0,
                    it.minimumStock,
                    it.price,
                    it.costPrice,
                    it.code,
                    it.isActive,
                    it.stock,
                    it.unit,
                    it.unitId
                )
            )
        }
        // Resets any earlier empty state before deciding what to show, since showEmptyState may
        // have filled fl_empty on a previous load.
        this@POSOrganizeActivity.findViewById<FrameLayout>(R.id.fl_empty)?.show()
        this@POSOrganizeActivity.findViewById<FrameLayout>(R.id.fl_empty)?.clearEmpty()
        this@POSOrganizeActivity.findViewById<ConstraintLayout>(R.id.cl_content)?.show()
        this@POSOrganizeActivity.findViewById<RecyclerView>(R.id.rv)?.show()

        // Page 1 replaces the list; later pages append to what is already there.
        if (page == 1) {
            adapter.removeAll()
            adapter.notifyDataSetChanged()
        }
        if (res.items.isEmpty()) {
            showEmptyState()
        } else {
            // Clears the white background and elevation that showEmptyState may have set.
            this@POSOrganizeActivity.findViewById<ConstraintLayout>(R.id.cl_content)?.background = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this@POSOrganizeActivity.findViewById<ConstraintLayout>(R.id.cl_content)?.elevation = 0f
            }
            // Re-armed on every non-empty page, because setupPagination clears old listeners
            // first; an empty page leaves the last listener in place.
            setupPagination()
            adapter.addAll(listResultDataBinding)
        }
    }

    private fun setupPagination() {
        // Removing existing listeners keeps repeated calls from stacking several listeners that
        // would each increment page.
        this@POSOrganizeActivity.findViewById<RecyclerView>(R.id.rv)?.clearOnScrollListeners()
        // Load-more fires when the last completely visible position equals the last adapter
        // position; for 20 items that is position 19. The layout manager is cast to
        // LinearLayoutManager, so the RecyclerView must use one.
        this@POSOrganizeActivity.findViewById<RecyclerView>(R.id.rv)?.addOnScrollListener(
            isLastItem = {
                (findViewById<RecyclerView>(R.id.rv)?.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() ==
                        adapter.itemCount - 1
            },
            onLoadMoreItems = {
                page++
            }
        )
    }

    /**
     * Deletes by the entity id, not the productId.
     */
    private fun showDeleteConfirmation(id: Int) {
        val title = getString(R.string.dialog_title_delete_item)
        val description = getString(R.string.dialog_description_delete_item)

        ConfirmationDialog.create(
            this,
            ConfirmationDialogData(
                title = title,
                message = description,
                btnNo = getString(R.string.label_no),
                btnYes = getString(R.string.label_delete),
                onYes = {
                    viewModel.deleteItem(id).observe(::getLifecycle) { result ->
                        when (result) {
                            is Resource.Loading -> progressController.setLoading(result.isLoading)
                            is Resource.Success -> {
                                // A successful delete reloads the list from page 1 through the
                                // page setter.
                                page = 1
                            }
                            is Resource.Failure -> handleError(result.throwable)
                        }
                    }
                }
            )
        ).show()
    }

    /**
     * Bottom sheet with edit, stock, delete and close actions; every action dismisses the sheet.
     */
    private fun showItemOptions(item: POSItem) {
        val view = layoutInflater.inflate(R.layout.item_pos_organize_dialog, null)

        val dialog = BottomSheetDialog(this)
        dialog.apply {
            setContentView(view)
        }

        view.findViewById<TextView>(R.id.tv_title).text =
            item.data.name
        view.findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            // Reuses the add flow with the existing item and isNewItem false for editing.
            pageCache.addCartFromPOS(this, item = item.data, isNewItem = false)
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_organize_stock).setOnClickListener {
            // Opens the stock screen by productId; returning triggers onResume, which reloads the
            // list.
            startActivity(POSOrganizeStockActivity.createIntent(this, item.data.productId))
            dialog.dismiss()
        }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            showDeleteConfirmation(item.data.id)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun onQueryChanged(newQuery: String?) {
        // A null query becomes the empty string, so query never holds null.
        query = newQuery ?: ""
    }

    /**
     * The parameters shadow the properties; this.query and this.page refer to the current screen
     * state at the time the result arrives.
     */
    private fun fetchItems(query: String, page: Int) {
        viewModel.getItems(query, page).observe(::getLifecycle) { result ->
            when (result) {
                is Resource.Loading -> {
                    // Pages after the first show a footer spinner so loaded rows stay visible;
                    // page 1 uses the full loading view.
                    if (page != 1) {
                        setFooterLoading(result.isLoading)
                    } else {
                        showLoading(result.isLoading)
                    }
                }
                is Resource.Success -> if (query == this.query && (page == this.page || page > 1 && this.page > 1)) {
                    showItems(result.data)
                }
                is Resource.Failure -> showError(result.throwable)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_organize)
        // The query is committed through onChange, closing the keyboard first.
        findViewById<EditText>(R.id.et_search)?.onChange {
            closeKeyboard()
            onQueryChanged(findViewById<EditText>(R.id.et_search)?.text.toString())
        }

        findViewById<ImageView>(R.id.iv_clear_search)?.setOnClickListener {
            // Clearing the field and resetting the query together triggers a fresh page 1 load.
            findViewById<EditText>(R.id.et_search)?.setText("")
            onQueryChanged("")
        }

        // Only toggles the clear icon: it shows while the field has text and hides when the field
        // is empty.
        findViewById<EditText>(R.id.et_search)?.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_clear_search)?.show()
                } else {
                    findViewById<ImageView>(R.id.iv_clear_search)?.hide()
                }
            }
        })

        // setupViews runs after setContentView because all of its view lookups need the inflated
        // layout.
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up button behaves like back.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the initial load and refreshes after returning from the scan, add, edit or stock
        // screens; the current query is kept.
        page = 1
    }
}
