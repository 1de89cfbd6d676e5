/*
 * Shows phone contacts in a RecyclerView, marks each contact that matches a known debtor by name
 * and phone, and lets the user open that debtor's history, create a debtor from a contact, or, in
 * select mode, return the chosen debtor to the caller. Known debtors arrive in the launching
 * intent. Contacts are fetched only once the permission callback fires. Every result stream
 * rewrites the single items list that backs the adapter and then notifies it. Each contacts
 * emission removes this activity's debtor observers and restarts paging at page 1, later pages are
 * appended, and search text is pushed into the view model's query subject, whose filtered results
 * replace the list.
 */
package com.ixrozo.android.pos.debt.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.pos.core.debt.DebtorsViewModel
import app.pos.core.debt.presentation.adapter.DebtorsAdapter
import app.pos.core.debt.presentation.adapter.item.DebtorItem
import app.pos.core.debt.presentation.model.Contact
import app.pos.core.debt.presentation.model.Debtor
import app.pos.core.debt.presentation.model.Debtor as DebtorEntity
import com.ixrozo.android.base.presentation.DividerItemDecoration as DividerDecoration

import com.jakewharton.rxbinding4.widget.textChanges
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.addTo
import com.ixrozo.android.arch.extension.errorScreen
import com.ixrozo.android.arch.extension.handleBy
import com.ixrozo.android.arch.extension.removeErrorScreen
import com.ixrozo.android.arch.extension.showSnackbar
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.handleLoadMore
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.recharge.util.PermissionCallback
import com.ixrozo.android.recharge.util.PermissionHelper2
import com.ixrozo.android.recharge.util.dispatchActivityResult
import com.ixrozo.android.recharge.util.handlePermissionResult
import com.ixrozo.android.recharge.util.launchForResult
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.design.component.snackbar.SnackbarAction

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject

import org.koin.androidx.viewmodel.ext.android.viewModel

class POSDebtDebtorsActivity : AppCompatActivity() {
    /**
     * The adapter holds this list by reference, so every update clears and refills it in place
     * instead of assigning a new list.
     */
    private val items : MutableList<DebtorItem> = mutableListOf()
    private val adapter by lazy { DebtorsAdapter(items) }
    private val layoutManager by lazy { LinearLayoutManager(this) }
    private val viewModel : DebtorsViewModel by viewModel()
    private val placeholder by lazy { LoadingDialog(this) }
    /**
     * Read lazily from the "SELECT_MODE" extra that createIntent writes; it is false when the
     * extra is absent.
     */
    private val selectMode by lazy { intent.getBooleanExtra("SELECT_MODE", false) }
    /**
     * Known debtors taken from the "BUNDLE" extra in onCreate; while this is null, updateDebtors
     * marks no item as a debtor.
     */
    private var debtors : List<Debtor>? = null
    /**
     * Page numbers start at 1. loadNextPage increments this before requesting, and a failed
     * load-more decrements it again, so the next scroll asks for the same page: on page 3, a
     * failure returns it to 2 and the retry requests 3.
     */
    private var page : Int = 1
    private val disposables : CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Used as the retry action for a failed first page; unlike reloadFirstPage it calls
     * refreshDebtors rather than loadDebtors.
     */
    private fun resetPage() {
        page = 1
        viewModel.refreshDebtors(page)
    }

    private fun loadNextPage() {
        page += 1
        viewModel.loadMoreDebtors(page)
    }

    /**
     * Produces one item per contact, in the same order, and every item shares the one click
     * handler, which receives the clicked item.
     */
    private fun buildDebtorItems(
        list: List<Contact>,
        onClick: (DebtorItem) -> Unit
    ): List<DebtorItem> = list.map { DebtorItem(it.name, it.photo, it.phone, onClick = onClick) }

    private fun observeContacts() {
        viewModel.contacts().observe(this) { result ->
            viewModel.debtors().removeObservers(this)
            // Both debtor observers registered in observeDebtors are removed before the contacts
            // are mapped and paging restarts.
            viewModel.moreDebtors().removeObservers(this)
            val items = mapContactsOf(result)
            updateDebtors(items)
            reloadFirstPage()
        }
        viewModel.contactsLoading().observe(this) {
            // Passes 1 while loading and 0 otherwise; the load-more streams pass 3 instead of 1.
            adapter.setState(if (it) 1 else 0)
        }
        viewModel.contactsError().observe(this) { e ->
            showContactsError(e)
        }
        viewModel.contactsLoadingMore().observe(this) {
            adapter.setState(if (it) 3 else 0)
        }
        viewModel.filteredContacts().observe(this) {
            if (it.isNotEmpty()) {
                val result = mapContactsOf(it)
                updateDebtors(result)
            } else {
                // An empty filter result clears the list directly, without going through
                // updateDebtors.
                items.clear()
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun observeDebtors() {
        viewModel.debtors().observe(this) {
            val list = mapContactsOf(it)
            updateDebtors(list)
            // Load-more is re-armed only after a non-empty page, so an empty page registers no
            // further paging from here.
            if (list.isNotEmpty()) setupLoadMore()
        }
        viewModel.moreDebtors().observe(this) {
            val list = mapContactsOf(it)
            // The concatenation is a new list, so updateDebtors can clear items and then add the
            // combined result without losing the earlier pages.
            updateDebtors(items + list)
            if (list.isNotEmpty()) setupLoadMore()
        }
        viewModel.debtorsError().observe(this) {
            showDebtorsErrorRetry(it) { resetPage() }
        }
        viewModel.moreDebtorsError().observe(this) {
            // Undoes the increment made by loadNextPage for the page that failed.
            page -= 1
            showDebtorsError(it)
        }
        viewModel.debtorsLoading().observe(this) {
            adapter.setState(if (it) 1 else 0)
        }
        viewModel.moreDebtorsLoading().observe(this) {
            adapter.setState(if (it) 3 else 0)
        }
    }

    private fun showContactsError(e : Throwable) =
        handleBy(this, e) {
            showSnackbar(this, getString(R.string.label_failed_fetch_contact))
        }

    private fun showDebtorsError(e : Throwable) =
        handleBy(this, e) {
            showSnackbar(this)
            // Re-arms load-more so that scrolling to the end again retries the failed page.
            setupLoadMore()
        }

    /**
     * The callback is registered under the same request code that is passed to the request, so
     * handlePermissionResult can route the answer back to it. The registration is identical in
     * both branches; only the request call changes below API level 23.
     */
    private fun requestContactPermission(onGranted : () -> Unit) {
        val permissions = arrayOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
        )
        PermissionCallback().apply {
            setOnGrantedListener { onGranted.invoke() }
            if (Build.VERSION.SDK_INT >= 23) {
                PermissionHelper2.register(40000, this)
                requestPermissions(permissions, 40000)
            } else {
                PermissionHelper2.register(40000, this)
                ActivityCompat.requestPermissions(this@POSDebtDebtorsActivity, permissions, 40000)
            }
        }
    }

    private fun reloadFirstPage() {
        page = 1
        viewModel.loadDebtors(page)
    }

    private fun setupLoadMore() {
        // Loading fires when the last visible position is the adapter's final index: with 20
        // items, that is when position 19 comes into view.
        findViewById<RecyclerView>(R.id.rv_debtors)?.handleLoadMore(
            { layoutManager.findLastVisibleItemPosition() == (adapter.itemCount - 1) },
            { loadNextPage() }
        )
    }

    /**
     * Shows a retry snackbar when items are already listed; with an empty list it covers
     * layout_root with an error screen, which is removed before the retry runs.
     */
    private fun showDebtorsErrorRetry(e : Throwable, retry : () -> Unit) {
        handleBy(this, e) {
            if (items.isNotEmpty()) {
                showRetry { retry.invoke() }
            } else {
                findViewById<ConstraintLayout>(R.id.layout_root)?.errorScreen {
                    onAction {
                        findViewById<ConstraintLayout>(R.id.layout_root)?.removeErrorScreen()
                        retry.invoke()
                    }
                }
            }
        }
    }

    // -2 keeps the snackbar shown until the retry action is used
    private fun showRetry(onRetry : () -> Unit) =
        showSnackbar(this, duration = -2, action = SnackbarAction(getString(R.string.label_try_again)) { onRetry.invoke() })

    /**
     * Checks every known debtor against every item and marks each item whose name and phone both
     * match. It only ever sets the flags, never clears them. The items are changed inside the list
     * passed in, and that list is then copied into items.
     */
    private fun updateDebtors(list : List<DebtorItem>) {
        debtors?.forEach { debtor ->
            list.forEach {
                if (debtor.name == it.name && debtor.phone == it.phone) {
                    it.isDebtor = true
                    it.debtorId = debtor.id
                }
            }
        }
        items.clear()
        items.addAll(list)
        adapter.notifyDataSetChanged()
    }

    private fun addDebtor(
        name : String,
        phone : String
    ) {
        // On success, marks the matching contacts and opens the new debtor's history. If the
        // history screen returns RESULT_OK, every item carrying that debtor id is unmarked.
        viewModel.addDebtor(name, phone).observe(this) { comp ->
            when (comp) {
                is Resource.Loading -> {
                    // Resource.Loading carries its own flag, so the same branch both shows and
                    // hides the loading dialog.
                    placeholder.setLoading(comp.isLoading)
                }
                is Resource.Success -> {
                    val debtor = comp.data
                    items.forEach {
                        if (debtor.name == it.name && debtor.phone == it.phone) {
                            it.isDebtor = true
                            it.debtorId = debtor.id
                        }
                    }
                    adapter.notifyDataSetChanged()
                    launchForResult(this, POSDebtHistoryDetailActivity.createIntent(this, debtor.id), 30000) {
                        onResult { _, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK) {
                                items.forEach {
                                    if (debtor.id == it.debtorId) {
                                        it.isDebtor = false
                                        it.debtorId = 0
                                    }
                                }
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
                is Resource.Failure -> {
                    handleBy(this, comp.error)
                }
            }
        }
    }

    /**
     * Wraps contacts in items whose click handler either returns a debtor in select mode, opens
     * the history of an existing debtor, or creates a debtor from the contact.
     */
    private fun mapContactsOf(list : List<Contact>) : List<DebtorItem> =
        buildDebtorItems(list) { item ->
            // In select mode the chosen debtor is returned to the caller
            if (selectMode) {
                // A positive debtorId marks an existing debtor; clearing a debtor sets the id back
                // to 0.
                if (item.debtorId > 0) {
                    Intent()
                        .putExtra("debtor", item.debtorId)
                        .putExtra("name", item.name)
                        .putExtra("phone", item.phone)
                        .let {
                            setResult(Activity.RESULT_OK, it)
                            finish()
                        }
                } else {
                    // A contact that is not yet a debtor is created first, and the server's id,
                    // name and phone are returned instead of the contact's.
                    viewModel.addDebtor(item.name, item.phone).observe(this) { comp ->
                        when (comp) {
                            is Resource.Loading -> {
                                placeholder.setLoading(comp.isLoading)
                            }
                            is Resource.Success -> {
                                val debtor = comp.data
                                Intent()
                                    .putExtra("debtor", debtor.id)
                                    .putExtra("name", debtor.name)
                                    .putExtra("phone", debtor.phone)
                                    .let {
                                        setResult(Activity.RESULT_OK, it)
                                        finish()
                                    }
                            }
                            is Resource.Failure -> {
                                handleBy(this, comp.error)
                            }
                        }
                    }
                }
                // Ends the handler here so that select mode never opens history screens or calls
                // addDebtor below.
                return@buildDebtorItems
            }
            if (item.debtorId > 0) {
                launchForResult(this, POSDebtHistoryDetailActivity.createIntent(this, item.debtorId), 30000) {
                    onResult { _, resultCode, _ ->
                        if (resultCode == Activity.RESULT_OK) {
                            // The id is captured before the loop because the clicked item is reset
                            // to 0 during the loop, and comparing against its live value would
                            // then miss the matching items that come after it.
                            val clearedId = item.debtorId
                            items.forEach {
                                if (it.debtorId == clearedId) {
                                    it.isDebtor = false
                                    it.debtorId = 0
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            } else {
                addDebtor(item.name, item.phone)
            }
        }

    private fun fetchContacts() {
        viewModel.fetchContacts()
    }

    private fun showContactPermissionDenied() {
        requestContactPermission {
            // After the permission is granted, the empty state loses its permit button, and its
            // description depends on whether the search field holds non-blank text.
            adapter.setEmptyState(
                EmptyStateModel(
                    R.drawable.il_no_contact_found,
                    R.string.label_contact_not_found,
                    if (findViewById<EditText>(R.id.et_search)?.text.toString().trim().isNotEmpty()) R.string.label_contact_empty_description else R.string.label_debtors_not_found_description
                )
            )
            fetchContacts()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on so the callbacks registered through launchForResult receive them.
        dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_debt_debtors)
        setupToolbar(this, findViewById<Toolbar>(R.id.toolbar_personal))
        debtors =
            intent.getParcelableArrayListExtra("BUNDLE")
        findViewById<RecyclerView?>(R.id.rv_debtors)?.apply {
            layoutManager = this@POSDebtDebtorsActivity.layoutManager
            adapter = this@POSDebtDebtorsActivity.adapter
            addItemDecoration(DividerDecoration(context, 1))
        }
        // The first empty state asks for contact access, and its action starts the permission
        // request again.
        adapter.setEmptyState(
            EmptyStateModel(
                R.drawable.il_no_contact_found,
                R.string.label_contact_denied_title,
                R.string.label_contact_denied_desc,
                R.string.permit,
                {
                    showContactPermissionDenied()
                }
            )
        )
        // Opens the add-debtor screen. On RESULT_OK, select mode returns the created debtor at
        // once; otherwise the matching contacts are marked.
        findViewById<ConstraintLayout?>(R.id.layout_new_debtor)?.setOnClickListener {
            launchForResult(this, POSDebtAddDebtorActivity.newIntent(this, selectMode), 20005) {
                onResult { _, resultCode, data ->
                    if (resultCode == Activity.RESULT_OK) {
                        // If the result has no "debtor" extra, this is null, and in select mode
                        // the returned extras are then null too.
                        val debtor = data?.getParcelableExtra<DebtorEntity>("debtor")
                        if (selectMode) {
                            Intent()
                                .putExtra("debtor", debtor?.id)
                                .putExtra("name", debtor?.name)
                                .putExtra("phone", debtor?.phone)
                                .let {
                                    setResult(Activity.RESULT_OK, it)
                                    finish()
                                }
                        } else {
                            items.forEach {
                                if (debtor?.name == it.name && debtor?.phone == it.phone) {
                                    it.isDebtor = true
                                    it.debtorId = debtor!!.id
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        // The observers are registered before showContactPermissionDenied can start a fetch, so
        // the first results are not missed.
        observeContacts()
        observeDebtors()
        showContactPermissionDenied()
        findViewById<ImageView?>(R.id.iv_delete_debtor)?.setOnClickListener {
            findViewById<EditText?>(R.id.et_search)?.text?.clear()
        }
        findViewById<EditText>(R.id.et_search)!!
            .textChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val str = it.toString()
                findViewById<ImageView?>(R.id.iv_delete_debtor)?.visibility = if (str.isNotEmpty()) View.VISIBLE else View.GONE
                // Clearing the search restarts paging from the first page.
                if (it.toString().isEmpty()) page = 1
                (viewModel.searchQuery() as BehaviorSubject<String>).onNext(str)
            }
            .addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the search-text subscription together with the activity.
        disposables.clear()
    }

    override fun onOptionsItemSelected(item : MenuItem?) =
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }

    override fun onRequestPermissionsResult(
        requestCode : Int,
        permissions : Array<out String>,
        grantResults : IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the PermissionCallback registered under its request code.
        handlePermissionResult(this, requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * The debtors are copied into an ArrayList because putParcelableArrayListExtra accepts
         * only that type; selectMode is false unless the caller passes true.
         */
        fun createIntent(
            context : Context,
            debtors : List<Debtor>,
            selectMode : Boolean = false
        ) =
            Intent(context, POSDebtDebtorsActivity::class.java).apply {
                putParcelableArrayListExtra("BUNDLE", ArrayList(debtors))
                putExtra("SELECT_MODE", selectMode)
            }

    }
}
