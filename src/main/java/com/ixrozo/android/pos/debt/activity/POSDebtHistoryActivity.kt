/*
 * Shows a debt history list with totals and a due-date badge, fed by three view-model streams that
 * are subscribed again on every onStart. Each observe helper detaches this activity from the
 * LiveData it stored last time, then stores and observes the new one, so repeated starts or
 * retries do not pile up observers. A successful debt load keeps the whole list in debts and sends
 * it through filterAndSortDebts, which applies the status filter and sort order before filling the
 * adapter. Search, the filter dialog and reloads all go back through that same function, starting
 * from the stored list.
 */
package com.ixrozo.android.pos.debt.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.shared.common.SimpleTextWatcher
import core.modules.common.ext.hide
import core.modules.common.ext.invisible
import core.modules.common.ext.show
import app.feature.pos.debt.BluetoothViewModel
import app.module.pos.debt.presentation.adapter.DebtAdapter
import app.module.pos.debt.presentation.model.DebtEntity
import app.module.pos.debt.presentation.model.DebtItem
import app.pos.core.debt.presentation.model.Debtor
import com.ixrozo.common.extension.formatCurrency as format
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError as handleFailure
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.recharge.util.handleActivityResult
import com.ixrozo.android.recharge.util.launchForResult
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.widget.filter.FilterDialog
import kotlinx.android.synthetic.main.activity_pos_debt_history.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.abs

class POSDebtHistoryActivity : AppCompatActivity() {

  /**
   * Builds the observer for the debt list. Loading toggles the adapter's loading row, Success
   * refreshes the list and Failure shows a retryable error. loadDebts creates a fresh one on every
   * call.
   */
  @Suppress("ObjectLiteralToLambda")
  private fun createDebtListObserver(): Observer<Resource<List<DebtEntity>>> {
    return object : Observer<Resource<List<DebtEntity>>> {
      override fun onChanged(resource: Resource<List<DebtEntity>>) {
        when (resource) {
          is Resource.Loading -> {
            setLoadingState(resource.isLoading)
          }
          is Resource.Success -> {
            showDebts(resource.data)
          }
          is Resource.Failure -> {
            handleError(resource.error)
          }
        }
      }
    }
  }

  /**
   * Each field holds the LiveData last returned by the matching view-model getter, so the next
   * subscribe can remove this activity's observers from it first. Each is null until the first
   * subscribe.
   */
  private var debtsLiveData: LiveData<*>? = null
  private var totalsLiveData: LiveData<*>? = null
  private var dueCountLiveData: LiveData<*>? = null

  /**
   * Without the removeObservers call, every onStart or retry would add another observer, and
   * showDebts would run once per observer for each emission.
   */
  private fun observeDebts(debtObserver: Observer<Resource<List<DebtEntity>>>) {
    debtsLiveData?.removeObservers(this)
    viewModel.getDebts().also { debtsLiveData = it }.observe(this, debtObserver)
  }

  @Suppress("ObjectLiteralToLambda")
  private fun observeTotals() {
    totalsLiveData?.removeObservers(this)
    // The first value of the totals pair goes to the debtor label and the second to the owner
    // label, both formatted as currency. Loading and Failure change no views.
    viewModel.getTotals().also { totalsLiveData = it }.observe(this, object : Observer<Resource<Pair<Double, Double>>> {
      override fun onChanged(resource: Resource<Pair<Double, Double>>) {
        when (resource) {
          is Resource.Loading -> {
            resource.isLoading
          }
          is Resource.Success -> {
            tv_price_debtor?.text = resource.data.first.format()
            tv_price_owner?.text = resource.data.second.format()
          }
          is Resource.Failure -> {
            resource.error
          }
        }
      }
    })
  }

  @Suppress("ObjectLiteralToLambda")
  private fun observeDueCount() {
    dueCountLiveData?.removeObservers(this)
    viewModel.getDueCount().also { dueCountLiveData = it }.observe(this, object : Observer<Resource<Int>> {
      override fun onChanged(resource: Resource<Int>) {
        when (resource) {
          is Resource.Loading -> {
            resource.isLoading
          }
          is Resource.Success -> {
            // Counts from 1 to 9 are shown as they are, and anything larger shows "9+", so 12
            // becomes "9+". Zero or a negative count hides the badge.
            if (resource.data > 0) {
              notifBadge?.show()
              notifBadge?.text =
                  if (resource.data <= 9) resource.data.toString() else "9+"
            } else {
              notifBadge?.hide()
            }
          }
          is Resource.Failure -> {
            resource.error
          }
        }
      }
    })
  }

  private fun List<DebtEntity>.toDebtItems(): List<DebtItem> {
    return this.map {
      DebtItem(it.code, it.id, it.name, it.date, it.amount)
    }
  }

  /**
   * The handleFailure extension receives a block that shows an error on cl_content. Its retry
   * hides that error and subscribes to the debts again.
   */
  private fun handleError(throwable: Throwable) {
    handleFailure(throwable) {
      cl_content?.showError {
        retry {
          cl_content?.hideError()
          loadDebts()
        }
      }
    }
  }

  /**
   * The adapter takes an Int, so true is passed as 1 and false as 0.
   */
  private fun setLoadingState(isLoading: Boolean) {
    adapter.setLoadingState(
        if (isLoading)
          1
        else
          0
    )
  }

  /**
   * The empty-state model is set again on every success. The full, unfiltered list is kept in
   * debts, so later searches and filter changes start from all loaded debts rather than from the
   * list on screen.
   */
  private fun showDebts(debts: List<DebtEntity>) {
    adapter.setEmptyState(
        EmptyStateModel(
            R.drawable.il_customer_record_empty,
            R.string.label_customer_empty_title,
            R.string.label_customer_empty_desc
        )
    )

    this.debts = debts.toDebtItems()
    filterAndSortDebts(this.debts)

    // The listener is bound again on each success, so the debtors screen always receives the
    // latest list, mapped to Debtor(id, name, code).
    buttonPheDetailDebts?.setOnClickListener {
      startActivity(
          POSDebtDebtorsActivity.createIntent(
              this,
              debts.map { Debtor(it.id, it.name, it.code) }
          )
      )
    }
  }

  private fun filterAndSortDebts(debts: List<DebtItem>) {
    // The status filter works on the sign of amount: exactly 0.0 counts as done, above zero as
    // owner and below zero as debtor. Any other id, including the all option, keeps every item.
    val filtered: List<DebtItem> =
        when (statusFilter) {
          R.id.rb_status_done -> {
            debts.filter { it.amount == 0.0 }
          }
          R.id.rb_status_owner -> {
            debts.filter { it.amount > 0.0 }
          }
          R.id.rb_status_debtor -> {
            debts.filter { it.amount < 0.0 }
          }
          else -> {
            debts
          }
        }

    // The latest option and any unknown id sort by date, newest first. The name options sort by
    // plain String comparison, which is case-sensitive.
    val data = when (orderFilter) {
      R.id.ch_order_latest -> {
        filtered
            .sortedByDescending { it.date }
      }
      R.id.ch_order_oldest -> {
        filtered
            .sortedBy { it.date }
      }
      R.id.ch_order_aph_asc -> {
        filtered
            .sortedBy { it.name }
      }
      R.id.ch_order_aph_dsc -> {
        filtered
            .sortedByDescending { it.name }
      }
      // The tot_asc option puts the largest absolute amount first. For example, amounts -50, 20
      // and 0 come out as -50, 20, 0, and tot_dsc gives the reverse.
      R.id.ch_order_tot_asc -> {
        filtered
            .sortedByDescending { abs(it.amount) }
      }
      R.id.ch_order_tot_dsc -> {
        filtered
            .sortedBy { abs(it.amount) }
      }
      else -> {
        filtered
            .sortedByDescending { it.date }
      }
    }

    // The adapter is cleared before setItems, so the new list replaces the old content instead of
    // being appended to it.
    adapter.clear()
    adapter.setItems(data)
  }

  private val viewModel: BluetoothViewModel by viewModel()

  private val adapter: DebtAdapter by lazy { DebtAdapter() }

  private val layoutManager: LinearLayoutManager by lazy {
    LinearLayoutManager(
        this
    )
  }

  /**
   * These default ids match the defaults passed to FilterDialog. They are not saved to the
   * instance-state bundle, so a recreated activity starts again from them.
   */
  private var statusFilter: Int = R.id.rb_status_all
  private var orderFilter: Int = R.id.ch_order_latest

  private var debts: List<DebtItem> = emptyList()

  /**
   * The dialog is built on the first tap of tvResetFilter. Its callback stores both selections and
   * re-filters the stored list. The active-filter icon depends on the status choice alone, so
   * changing only the sort order never shows it.
   */
  private val filterPopup: FilterDialog by lazy {
    FilterDialog(
        this,
        FilterDialog.Config(
            "Filter & Urutan",
            listOf(
                R.id.rb_status_all to getString(R.string.label_status_all),
                R.id.rb_status_done to getString(R.string.label_paid_off),
                R.id.rb_status_debtor to "Utang Pelanggan",
                R.id.rb_status_owner to "Utang Saya"
            ),
            listOf(
                R.id.ch_order_latest to "Terbaru",
                R.id.ch_order_oldest to "Terlama",
                R.id.ch_order_aph_asc to "Sesuai Nama (A-Z)",
                R.id.ch_order_aph_dsc to "Sesuai Nama (Z-A)",
                R.id.ch_order_tot_asc to "Jumlah Terbanyak",
                R.id.ch_order_tot_dsc to "Jumlah Terkecil"
            ),
            R.id.ch_order_latest,
            R.id.rb_status_all
        ) { statusId, orderId ->
          statusFilter = statusId
          orderFilter = orderId
          filterAndSortDebts(this.debts)

          if (statusId == R.id.rb_status_all) {
            ivFilterActive?.invisible()
          } else {
            ivFilterActive?.show()
          }

          filterPopup.hide()
        }
    )
  }

  /**
   * Results are passed to handleActivityResult first. Request code 10004 reloads the debts only on
   * RESULT_OK, while the detail screen opened from an item uses code 30000.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    handleActivityResult(requestCode, resultCode, data)

    when (requestCode) {
      10004 -> {
        if (resultCode == Activity.RESULT_OK) loadDebts()
      }
    }
  }

  /**
   * This method only wires up the views. Data loading starts in onStart.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_pos_debt_history)

    setupToolbar(toolbar)

    title = getString(R.string.label_record_debt)

    recyclerDebtHistory?.let {
      it.layoutManager = layoutManager
      it.adapter = adapter
    }

    // Clearing the search text fires the text watcher, which restores the full filtered list
    // before the detail screen opens. On RESULT_OK, a PARAM_MESSAGE extra, if present, is shown as
    // a message on cl_content.
    adapter.setOnItemClickListener {
      etSearchDebt?.text?.clear()

      launchForResult(
          this,
          POSDebtHistoryDetailActivity.createIntent(
              this,
              it.id
          ),
          30000
      ) {
        onResult { _, resultCode, data ->
          if (resultCode == Activity.RESULT_OK && data != null) {
            data.getStringExtra(
                "PARAM_MESSAGE"
            )?.let {
              showMessage(
                  it,
                  cl_content
              )
            }
          }
        }
      }
    }

    etSearchDebt?.addTextChangedListener(
        object : SimpleTextWatcher() {
          // A non-empty query keeps the items whose name contains the query, ignoring case, and
          // then still applies the current status filter and order. The filter controls are hidden
          // while the query is non-empty. An empty query restores the controls, showing the active
          // icon only when the status is not all.
          override fun afterTextChanged(s: Editable?) {
            if (s.toString().isNotEmpty()) {
              ivErase?.show()
              tvResetFilter?.hide()
              cfFilteredStatus?.hide()
              ivFilterActive?.invisible()

              filterAndSortDebts(
                  debts.filter {
                    it.name.contains(
                        s.toString(),
                        true
                    )
                  }
              )
            } else {
              ivErase?.hide()
              tvResetFilter?.show()
              cfFilteredStatus?.show()
              if (statusFilter != R.id.rb_status_all) ivFilterActive?.show()

              filterAndSortDebts(debts)
            }
          }
        }
    )

    // Clearing the text triggers the watcher, and loadDebts then subscribes to the view model
    // again for fresh data.
    ivErase?.setOnClickListener {
      etSearchDebt?.text?.clear()
      loadDebts()
    }

    tvResetFilter?.setOnClickListener {
      filterPopup.show()
    }

    tvPheReport?.setOnClickListener {
      startActivity(
          POSDebtReportActivity.createIntent(
              this
          )
      )
    }
  }

  /**
   * The customer-service menu item is replaced with a custom action view, and notifBadge is looked
   * up in it. Until this method runs, notifBadge is null, and the due-count observer's safe calls
   * do nothing.
   */
  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_toolbar_home, menu)
    menu?.findItem(R.id.action_costumer_service)?.setActionView(R.layout.action_view_pos_debt_menu)

    val view = menu?.findItem(R.id.action_costumer_service)?.actionView
    val itemText: TextView? = view?.findViewById(R.id.tv_item_name)
    notifBadge = view?.findViewById(R.id.tv_notif)

    itemText?.text = "Jatuh\nTempo"
    itemText?.setCompoundDrawablesWithIntrinsicBounds(
        null, null,
        ContextCompat.getDrawable(this, R.drawable.ic_common_activity_calendar_white),
        null
    )
    // A custom action view receives its own clicks, so the due-date screen is opened from this
    // listener rather than from onOptionsItemSelected.
    view?.setOnClickListener {
      startActivity(POSDebtDueActivity.createIntent(this))
    }
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when (item?.itemId) {
      android.R.id.home -> {
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  private var notifBadge: TextView? = null

  /**
   * Every start subscribes to all three streams again and replaces the earlier observers, so
   * returning from another screen reloads the list, totals and badge.
   */
  override fun onStart() {
    super.onStart()

    loadDebts()
    observeTotals()
    observeDueCount()
  }

  /**
   * Each call attaches a fresh observer to getDebts for this activity's lifecycle, replacing any
   * earlier one.
   */
  private fun loadDebts() {
    observeDebts(createDebtListObserver())
  }

  /**
   * Builds an explicit intent for this activity with no extras.
   */
  companion object Launcher {
    fun createIntent(context: Context): Intent {
      return Intent(context, POSDebtHistoryActivity::class.java)
    }
  }
}
