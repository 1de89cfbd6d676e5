/*
 * Shows the user's shop addresses: the active one sits in a fixed header with its own edit or
 * delete action, and the rest fill a searchable list where any row can be made active. Each action
 * asks the ShopViewModel for a LiveData of Resource and handles its Loading, Success and Failure
 * states. Every list refresh goes through searchAddresses with the current search text. It runs at
 * start, after a search, after a delete, after an active-address change and after any returned
 * activity result. Messages from child screens under "ADDRESS_MESSAGE" are collected in
 * resultIntent, which is returned with RESULT_OK whenever the user leaves through back or the home
 * arrow.
 */
package com.ixrozo.android.shop.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.ConfirmDialogConfig
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.list.state.EmptyStateModel
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.model.Address
import com.ixrozo.android.widget.dialog.InputDialog
import com.ixrozo.common.error.http.UnprocessableEntityError
import com.ixrozo.common.error.http.ValidationError
import shared.core.ui.ext.KeyboardUtils
import n.j.c.c.ViewUtils
import kotlinx.android.synthetic.main.activity_shop_address_multi.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopAddressMultiActivity : AppCompatActivity() {
    companion object {
        /**
         * Adds no extras. A caller that wants the address message must start this for a result and
         * read "ADDRESS_MESSAGE" from the returned data.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ShopAddressMultiActivity::class.java)
        }
    }

    /**
     * Holds only the inactive addresses. It is cleared and refilled on every successful list load.
     */
    private val adapter by lazy {
        AddressAdapter()
    }

    private val viewModel by viewModel<ShopViewModel>()

    /**
     * Stays null until the add action is first used, and each use replaces it. It is kept so the
     * lookup error path and onActivityResult can close the dialog that is open.
     */
    private var inputDialog: InputDialog? = null

    /**
     * The add, set-active and delete flows share this one dialog. Each Loading emission switches
     * it on or off with its boolean value.
     */
    private val loadingView by lazy { LoadingDialog(this) }

    /**
     * One sheet instance is reused. showChangeDialog swaps in fresh content each time it opens.
     */
    private val changeDialog by lazy {
        BottomSheetDialog(this)
    }

    /**
     * Starts empty and only gains "ADDRESS_MESSAGE" from a child result. onBackPressed returns it
     * with RESULT_OK even when nothing changed.
     */
    private val resultIntent = Intent()

    /**
     * Renders one list response. searchAddresses attaches a new instance to each LiveData it gets.
     */
    private inner class AddressListObserver : Observer<Resource<List<Address>>> {
        override fun onChanged(resource: Resource<List<Address>>?) {
            if (resource == null) return
            when (resource) {
                is Resource.Loading -> {
                    // true lays the default list loading layout over cl_main, and false removes
                    // it.
                    if (resource.value) {
                        ViewStateUtils.showLoadingState(
                            cl_main,
                            R.layout.layout_loading_default_list
                        )
                    } else {
                        ViewStateUtils.hideLoadingState(cl_main)
                    }
                }

                is Resource.Success -> {

                    // Every active address rewrites the header and its click listener, so if
                    // several are flagged active the last one wins. If none is active, the header
                    // keeps whatever it showed before.
                    resource.value.forEach { address ->
                        if (address.isActive) {
                            // Both the name and the phone must be non-empty to show "name
                            // (phone)". For example, name N with phone P gives "N (P)", but N with
                            // an empty phone, or an empty name, falls back to the label.
                            tv_address_receiver_label.text =
                                if (address.recipientName.isNotEmpty())
                                    if (address.recipientPhone.isNotEmpty())
                                        "${address.recipientName} (${address.recipientPhone})"
                                    else
                                        address.label
                                else
                                    address.label

                            tv_address.text = address.fullAddress
                            // isEditable decides the icon and the tap action together: the edit
                            // icon opens the change sheet, and the delete icon opens a delete
                            // confirmation. The adapter's delete listener follows the same rule.
                            if (address.isEditable)
                                iv_action.setImageResource(R.drawable.ic_user_editprofile_gray)
                            else
                                iv_action.setImageResource(R.drawable.ic_common_action_delete_gray)
                            iv_action.setOnClickListener {

                                if (address.isEditable)
                                    showChangeDialog(address.locationCode)
                                else
                                    DialogHelper.builder.create(
                                        this@ShopAddressMultiActivity,
                                        ConfirmDialogConfig(
                                            title = "Hapus Alamat",
                                            description = "Apakah Anda yakin akan menghapus alamat ${address.label} dari daftar alamat?",
                                            confirmText = getString(R.string.label_delete),
                                            cancelText = getString(R.string.label_cancel),
                                            actionConfirmed = {
                                                deleteAddress(address.id)
                                            }
                                        )
                                    ).show()
                            }
                        }
                    }


                    // A one-time message from the launching intent is shown on the first
                    // successful load. It is then removed so later reloads do not repeat it.
                    intent.getStringExtra("ADDRESS_MESSAGE")?.let {
                        ErrorHandler.showMessage(this@ShopAddressMultiActivity, it, duration = 0)
                        intent.removeExtra("ADDRESS_MESSAGE")
                    }

                    // If there are more than one address, the title, list and search show, and the
                    // list gets the inactive ones: three addresses with one active give two rows.
                    // Otherwise a non-empty query shows the not-found empty state, and an empty
                    // query hides the list.
                    adapter.clear()
                    if (resource.value.size > 1) {
                        ViewUtils.show(tv_title_label)
                        ViewUtils.show(rv_address)
                        ViewUtils.show(et_search)
                        adapter.setItems(resource.value.filter { !it.isActive })
                    } else if (et_search.text.toString().isNotEmpty())
                        adapter.showEmptyState(
                            EmptyStateModel(
                                imageRes = R.drawable.il_still_pencariantidakditemukanglobal,
                                title = R.string.search_address_not_found,
                                description = R.string.search_address_desc_not_found
                            )
                        )
                    else ViewUtils.hide(rv_address)

                    // The title and search field appear only when there is something to choose
                    // between. One or zero addresses hides both, but the search field stays while
                    // it holds a query.
                    if (resource.value.size <= 1) {
                        ViewUtils.hide(tv_title_label)
                        if (et_search.text.toString().isEmpty()) ViewUtils.hide(et_search)
                    }

                }

                is Resource.Failure -> {
                    // On failure the header and list keep their previous content; only the error
                    // is reported.
                    ErrorHandler.handleError(this@ShopAddressMultiActivity, resource.error)
                }
            }
        }
    }

    /**
     * Sends the search field's text as it is, so the first call at start sends whatever the field
     * holds then. Each call observes a new LiveData bound to this activity's lifecycle.
     */
    private fun searchAddresses() {
        viewModel.searchAddresses(et_search.text.toString())
            .observe(this, AddressListObserver())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_address_multi)
        ToolbarHelper.setupToolbar(this)
        supportActionBar?.title = "Daftar Alamat"

        // The adapter and its listeners are wired before the first load so the rows are clickable
        // as soon as they appear.
        rv_address.adapter = adapter
        rv_address.addItemDecoration(DividerItemDecoration(this, 1))

        // The change runs from actionCanceled, which is tied to the button labelled by cancelText
        // ("UBAH"). The button given the cancel label as confirmText has no action attached.
        adapter.setOnSelectListener { address ->
            DialogHelper.builder
                .create(
                    this,
                    ConfirmDialogConfig(
                        title = "Alamat Aktif",
                        description = "Apakah Anda yakin mengubah ${address.label} sebagai Alamat Aktif?",
                        confirmText = getString(R.string.label_cancel),
                        cancelText = "UBAH",
                        actionCanceled = {
                            setActiveAddress(address.id)
                        }
                    )
                )
                .show()
        }

        // Works like the header action: editable addresses open the change sheet by location code,
        // and others are deleted by id after confirmation.
        adapter.setOnDeleteListener { address ->
            if (address.isEditable)
                showChangeDialog(address.locationCode)
            else
                DialogHelper.builder
                    .create(
                        this,
                        ConfirmDialogConfig(
                            title = "Hapus Alamat",
                            description = "Apakah Anda yakin akan menghapus alamat ${address.label} dari daftar alamat?",
                            confirmText = getString(R.string.label_delete),
                            cancelText = getString(R.string.label_cancel),
                            actionConfirmed = {
                                deleteAddress(address.id)
                            }
                        )
                    )
                    .show()
        }

        // The keyboard's search action runs a new search with the field's text. The following call
        // does the initial load.
        KeyboardUtils.setOnSearchListener(
            et_search,
            this::searchAddresses
        )
        searchAddresses()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The home arrow goes through onBackPressed so the result is set on this path too.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive it.
        setResult(Activity.RESULT_OK, resultIntent)
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        // If the menu lacks this item or its action view is not a TextView, the safe calls skip
        // the relabel and the click listener, so there is no add action.
        val action = menu?.findItem(R.id.action_costumer_service)?.actionView as? TextView
        action?.text = "Tambah\nAlamat"
        action?.setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            ContextCompat.getDrawable(this, R.drawable.ic_common_action_add_white), null
        )
        action?.setOnClickListener {
            showAddDialog()
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun showAddDialog() {
        // A new dialog is built on every tap, and the entered text is passed to selectAddress
        // through action.
        inputDialog = InputDialog(
            this,
            InputDialog.InputDialogConfig(
                "Tambah Alamat",
                "Masukkan Nomor HP Agen",
                0,
                hint = "08123456789",
                actionText = "GUNAKAN",
                action = { selectAddress(it) }
            )
        )
        inputDialog?.show()
    }

    private fun selectAddress(phone: String) {
        // Looks up an address for the given phone. The input dialog stays open while the lookup
        // runs and while the confirm screen is shown. It closes only on a RESULT_OK from that
        // screen or on a ValidationError.
        viewModel.getAddress(phone)
            .observe(this, Observer {
                if (it == null) return@Observer
                when(it) {
                    is Resource.Loading -> loadingView.setLoading(it.value)
                    is Resource.Success -> {
                        // The confirm screen gets the found address and the phone. Its result
                        // comes back under 10005, the same code the recipient edit screen uses.
                        startActivityForResult(
                            ShopAddressConfirmActivity.createIntent(
                                this@ShopAddressMultiActivity,
                                it.value,
                                phone
                            ),
                            10005
                        )
                    }
                    is Resource.Failure -> {
                        // ValidationError closes the input dialog and shows its message.
                        // UnprocessableEntityError shows its message and leaves the dialog open.
                        // Any other error shows the generic message.
                        ErrorHandler.handleError(this@ShopAddressMultiActivity, it.error, rescue = {
                            when (it) {
                                is ValidationError -> {
                                    inputDialog?.dismiss()
                                    ErrorHandler.showMessage(
                                        this@ShopAddressMultiActivity,
                                        it.errorMessage
                                    )
                                }
                                is UnprocessableEntityError -> {
                                    ErrorHandler.showMessage(
                                        this@ShopAddressMultiActivity,
                                        it.errorMessage
                                    )
                                }
                                else -> {
                                    ErrorHandler.showMessage(this@ShopAddressMultiActivity)
                                }
                            }
                        })
                    }
                }
            })
    }

    private fun setActiveAddress(id: Int) {
        // A chain of requests: set the active address, then read shopCart, then updateCart with
        // that cart's id, then reload the list. If the shopCart read fails, only the error is
        // shown and the list is not reloaded here.
        viewModel.setActiveAddress(id.toString())
            .observe(this, Observer {
                if (it == null) return@Observer
                when(it) {
                    is Resource.Loading -> {
                        loadingView.setLoading(it.value)
                    }
                    is Resource.Success -> {
                        // Refresh the cart for the new active address, then reload the list
                        viewModel.shopCart
                            .observe(this, Observer {
                                if (it == null) return@Observer
                                when(it) {
                                    is Resource.Loading -> {
                                        // The cart read shares loadingView. The updateCart Loading
                                        // branch below is empty, so that step shows no spinner.
                                        loadingView.setLoading(it.value)
                                    }
                                    is Resource.Success -> {
                                        // The list reloads after the cart update finishes. A
                                        // failed cart update also shows the error.
                                        viewModel.updateCart(it.value.cartId)
                                            .observe(this, Observer {
                                                if (it == null) return@Observer
                                                when(it) {
                                                    is Resource.Loading -> {

                                                    }
                                                    is Resource.Success -> {
                                                        // The reload also runs after a failed cart update,
                                                        // so the list shows the new active address either
                                                        // way.
                                                        searchAddresses()
                                                    }
                                                    is Resource.Failure -> {
                                                        ErrorHandler.handleError(
                                                            this@ShopAddressMultiActivity,
                                                            it.error
                                                        )
                                                        searchAddresses()
                                                    }
                                                }
                                            })
                                    }
                                    is Resource.Failure -> {
                                        ErrorHandler.handleError(
                                            this@ShopAddressMultiActivity,
                                            it.error
                                        )
                                    }
                                }
                            })
                        // This toast appears when the set-active call succeeds, before the cart
                        // read and update have finished.
                        Toast.makeText(this@ShopAddressMultiActivity, "Berhasil mengubah Alamat Aktif", Toast.LENGTH_SHORT).show()
                    }
                    is Resource.Failure -> {
                        ErrorHandler.handleError(this@ShopAddressMultiActivity, it.error)
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode) {
            // Both child screens report under 10005, so their results are handled the same way
            // here.
            10005 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.getStringExtra("ADDRESS_MESSAGE")?.let {
                        // The message is saved for this screen's own caller. A later child result
                        // overwrites an earlier one.
                        resultIntent.putExtra("ADDRESS_MESSAGE", it)
                    }
                    data?.getStringExtra("ADDRESS_MESSAGE_SUCCESS")?.let {
                        // The success message is shown here and is not forwarded to the caller.
                        ErrorHandler.showMessage(this, it, duration = 0)
                    }
                    // Closes the add dialog if it is still open after a confirmed add. On an edit
                    // result the dialog is usually already closed.
                    inputDialog?.dismiss()
                }
            }
        }
        // The list reloads after every result, whatever the request or result code, including a
        // cancel.
        searchAddresses()
    }

    private fun showChangeDialog(locationCode: String) {
        // The layout is inflated with no parent and replaces the sheet's content on each call, so
        // the listeners always carry the location code passed this time.
        val content = layoutInflater.inflate(R.layout.layout_shop_address_change_dialog, null)
        // setContentView replaces the previous content, so listeners from an earlier call no
        // longer apply.
        changeDialog.setContentView(content)

        content.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                // hide is used rather than dismiss so the same sheet instance can be shown again.
                changeDialog.hide()
            }

        content.findViewById<Button>(R.id.btn_cancel)
            .setOnClickListener {
                changeDialog.hide()
            }

        content.findViewById<Button>(R.id.btn_edit)
            .setOnClickListener {
                // The recipient screen gets the location code. Its result returns under 10005, so
                // onActivityResult reloads the list and forwards any message.
                startActivityForResult(
                    ShopAddressRecipientActivity.createIntent(this, locationCode),
                    10005
                )
                changeDialog.hide()
            }

        changeDialog.show()
    }

    private fun deleteAddress(id: Int) {
        // Deletes by id as a string. On success the list reloads and a toast confirms the delete.
        viewModel.deleteAddress(id.toString())
            .observe(this, Observer {
                if (it == null) return@Observer
                when(it) {
                    is Resource.Loading -> {
                        loadingView.setLoading(it.value)
                    }
                    is Resource.Success -> {
                        searchAddresses()
                        Toast.makeText(this, "Alamat berhasil dihapus", Toast.LENGTH_SHORT).show()
                    }
                    is Resource.Failure -> {
                        // On failure the list is not reloaded, so the address stays shown.
                        ErrorHandler.handleError(this, it.error)
                    }
                }
            })
    }
}
