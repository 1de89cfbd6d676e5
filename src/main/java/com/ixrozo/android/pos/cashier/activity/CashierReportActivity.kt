/*
 * Shows the cashier's transaction report as a paged list with profit, sales and expense totals,
 * filtered by period, payment status and search text, and can download the same query as a PDF.
 * Every assignment to page, through its observable delegate, calls loadReport. So resets to 1 from
 * onResume, the search action, the period sheet or a payment-status change all reload from the
 * first page, while the pagination listener increments page to append the next one. loadReport
 * observes the view model's result: on success it fills the totals and list and turns on the
 * download, period and payment-status controls, and on failure it zeroes the totals, clears the
 * list and makes download show a message instead. Download first goes through a storage permission
 * check, which comes back through onRequestPermissionsResult with request code 10002, then builds
 * a URL from the same filter fields loadReport sends.
 */
package com.ixrozo.android.pos.cashier.activity

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.PaginationHelper
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.widget.dialog.PermissionDialog
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.error.http.HttpNotFoundError
import com.ixrozo.common.error.http.UnprocessableEntityError
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import kotlin.math.abs
import kotlin.properties.Delegates
import app.feature.pos.cashier.BluetoothViewModel
import lib.core.app.cashier.data.model.ReportFilter
import lib.core.app.download.DownloadHandler
import app.shared.common.SimpleTextWatcher
import com.ixrozo.common.extension.CurrencyFormatter
import shared.core.ui.ext.KeyboardUtils
import n.j.c.c.ViewUtils
import lib.core.data.config.ApiConfig as ApiService
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Mixes Dagger field injection, performed by the DaggerAppCompatActivity base during onCreate,
 * with Koin property delegates that resolve lazily on first access.
 */
class CashierReportActivity : DaggerAppCompatActivity() {

    /**
     * Filled by Dagger before onCreate returns; used only by downloadReport to fetch the PDF.
     */
    @Inject
    lateinit var downloadHandler: DownloadHandler

    /**
     * Holds every loaded page in order; loadReport clears it on page 1 and appends to it on later
     * pages.
     */
    private val adapter: CashierReportAdapter by lazy { CashierReportAdapter() }
    /**
     * Resolved by Koin's viewModel delegate; each loadReport call asks it for a report and
     * observes the result it returns.
     */
    private val cashierViewModel: BluetoothViewModel by viewModel()

    /**
     * Action view of the toolbar item, set in onCreateOptionsMenu; it stays null until the menu is
     * built, so the safe calls in loadReport do nothing before then.
     */
    private var downloadMenuView: TextView? = null
    /**
     * Period filter sent as the filter parameter; one of thisMonth, lastMonth, twoMonthAgo, date
     * or rangeDate, and changed only when the period sheet is applied.
     */
    private var filterState = "thisMonth"
    /**
     * Payment status sent as payment_status: all, unpaid or paidoff. Any assignment, even of the
     * value it already holds, sets page to 1, and that assignment in turn reloads the report.
     */
    private var filterPayState by Delegates.observable("all") { _, _, _ ->
        page = 1
    }
    /**
     * Day used when filterState is date; it starts as now, so the initial tv_time label shows the
     * current month.
     */
    private var dateSingle = DateTime()
    /**
     * Start of the custom range; it defaults to one month before now, so the default range runs
     * from a month ago to today.
     */
    private var dateRange1 = DateTime()
            .minusMonths(1)
    /**
     * End of the custom range; both range ends are sent with every request whose filter is not
     * date, the month filters included.
     */
    private var dateRangeEnd = DateTime()

    /**
     * Koin-injected config whose baseUrl prefixes the download URL.
     */
    private val apiService: ApiService by inject()
    // Every page change triggers a reload, including a reset to the first page
    private var page: Int by Delegates.observable(1) { _, _, _ ->
        loadReport()
    }

    companion object {
        /**
         * Plain intent with no extras; nothing in this screen reads intent data.
         */
        fun createIntent(context: Context) = Intent(context, CashierReportActivity::class.java)
    }

    /**
     * Builds the static UI and click handlers only; no report is requested here, because the first
     * load comes from onResume setting page to 1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashier_report)
        findViewById<Toolbar>(R.id.toolbar)?.title = "Laporan Pencatatan"
        ToolbarHelper.setupToolbar(
            this,
            findViewById<Toolbar>(R.id.toolbar)
        )
        // setupPagination later casts this list's layout manager to LinearLayoutManager, so the
        // list must have one by the time the first page arrives.
        findViewById<RecyclerView>(R.id.list)?.adapter = adapter
        // Shown by the adapter when it holds no items, for example after a failure clears the
        // list.
        adapter.setEmptyState(
                EmptyStateModel(
                        R.drawable.il_transaction_record_empty,
                        R.string.label_cashier_empty_title,
                        R.string.label_cashier_empty_desc
                )
        )

        // Items of type 1 with a non-empty productCode open CashierPPOBDetailActivity; anything
        // else, including type 1 with an empty code, opens CashierReportTransactionActivity. Both
        // receive only the item id.
        adapter.setOnItemClickListener {
            if (it.type == 1 && it.productCode.isNotEmpty()) {
                startActivity(CashierPPOBDetailActivity.createIntent(this, it.id))
            } else {
                startActivity(CashierReportTransactionActivity.createIntent(this, it.id))
            }
        }
        // toMonthYearLabel returns a pair, joined as first then second with one space, for the
        // month of dateSingle, which matches the default thisMonth filter.
        findViewById<TextView>(R.id.tv_time)?.text =
                "${ActivityUtils.toMonthYearLabel(dateSingle, this).first} ${ActivityUtils.toMonthYearLabel(dateSingle,
                        this).second}"
        // Only toggles the clear icon; typing never reloads, the search runs on the keyboard
        // search action instead.
        findViewById<EditText>(R.id.et_search)?.addTextChangedListener(object :
                SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_clear_search)?.let { ViewUtils.visible(it) }
                } else {
                    findViewById<ImageView>(R.id.iv_clear_search)?.let { ViewUtils.gone(it) }
                }
            }
        })
        findViewById<EditText>(R.id.et_search)?.let {
            // The keyboard search action restarts from page 1, which makes loadReport read the
            // current text.
            KeyboardUtils.setOnSearchListener(it) {
                page = 1
            }
        }
        // Emptying the field also hides this icon through the watcher above, then page 1 reloads
        // with no search text.
        findViewById<ImageView>(R.id.iv_clear_search)?.setOnClickListener {
            findViewById<EditText>(R.id.et_search)?.setText("")
            page = 1
        }

        // Opens CashierPayActivity with a ReportFilter of type sales; the expenses button below
        // differs only in filterType.
        findViewById<TextView>(R.id.tv_income_pay)?.setOnClickListener {
            startActivity(CashierPayActivity.createIntent(this,
                    ReportFilter(filterType = "sales")))
        }

        findViewById<TextView>(R.id.tv_expenses_pay)?.setOnClickListener {
            startActivity(CashierPayActivity.createIntent(this,
                    ReportFilter(filterType = "expenses")))
        }
    }

    /**
     * The action_costumer_service item of the shared menu is reused as the download button. Its
     * click handler is set by loadReport, not here, so tapping it does nothing until a report
     * result arrives.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        downloadMenuView = menu?.findItem(R.id.action_costumer_service)?.actionView as? TextView
        downloadMenuView?.text = "Unduh\nLaporan"
        downloadMenuView?.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(
                this, R.drawable
                .ic_user_editprofile_white), null)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The toolbar home arrow acts as back; every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Handles only request code 10002, the code checkStoragePermission uses. An empty grantResults
     * array, as a cancelled request yields, counts as a denial and shows the rationale.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults:
        IntArray
    ) {
        if (requestCode == 10002) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Going back through checkStoragePermission rather than calling downloadReport
                // directly rechecks the grant, which now passes and starts the download.
                checkStoragePermission()
            } else {
                showStoragePermissionRationale()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result on to ActivityLauncher, after the base class has seen it.
        ActivityLauncher.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page each time the screen returns, including the first start, so
        // coming back from a detail or pay screen refreshes totals and list.
        page = 1
    }

    /**
     * Downloads at once when WRITE_EXTERNAL_STORAGE is granted; otherwise it asks for it, and the
     * answer arrives in onRequestPermissionsResult.
     */
    private fun checkStoragePermission() {
        val isAllowed = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        if (isAllowed) {
            downloadReport()
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    10002
            )
        }
    }

    /**
     * Runs after every successful page. The load-more check passes when the last visible position
     * equals the last adapter index, for example position 19 with 20 items, and then increments
     * page, which loads and appends the next page.
     */
    private fun setupPagination() {
        findViewById<RecyclerView>(R.id.list)?.let {
            PaginationHelper.addLoadMoreListener(it, {
                (findViewById<RecyclerView>(R.id.list)?.layoutManager as LinearLayoutManager)
                        .findLastVisibleItemPosition() == adapter.itemCount - 1
            }, {
                page++
            })
        }
    }

    private fun showStoragePermissionRationale() {
        // Shown after a denial; its action opens this app's system settings page, where the
        // permission can be granted by hand.
        PermissionDialog(this, PermissionDialog.Config(
                image = R.drawable.il_still_storageaccess,
                title = "Izinkan Akses Penyimpanan",
                description = "Fitur ini memerlukan akses penyimpanan untuk mendownload laporan.",
                action = "BERIKAN IZIN"
        ) {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                // A package URI holding this app's package name points the settings screen at this
                // app rather than at the app list.
                it.data = Uri.fromParts("package", packageName, null)
            })
        }).show()
    }

    /**
     * Bottom sheet for the period filter. Radio choices change only a local copy of filterState
     * until Apply copies it back, while the date pickers write the activity's date fields as soon
     * as a date is picked.
     */
    private fun showMonthFilterSheet() {
        val bsdView = layoutInflater.inflate(R.layout.item_month_filter_dialog, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(bsdView)
        val filtered = bsdView.findViewById<RadioGroup>(R.id.rg_filter)
        val llDateSingle = bsdView.findViewById<LinearLayout>(R.id.ll_date_single)
        val clDateRange = bsdView.findViewById<ConstraintLayout>(R.id.cl_date_range)
        val dateSingleView = bsdView.findViewById<TextView>(R.id.tv_date_single)
        val dateRangeStartView = bsdView.findViewById<TextView>(R.id.tv_date_range_1)
        val dateRangeEndView = bsdView.findViewById<TextView>(R.id.tv_date_range_2)
        // The radio ids keep their layout names while their texts are replaced with month labels,
        // so rb_all means this month here.
        bsdView.findViewById<TextView>(R.id.tv_title).text = "Filter Laporan"
        bsdView.findViewById<RadioButton>(R.id.rb_all).text = "Bulan Ini"
        bsdView.findViewById<RadioButton>(R.id.rb_week_past).text = "Bulan Lalu"
        bsdView.findViewById<RadioButton>(R.id.rb_month_past).text = "2 Bulan Lalu"
        // Labels show the stored dates, so picks made in an earlier opening of the sheet are kept.
        dateSingleView?.text = ActivityUtils.toDateLabel(dateSingle, this).first
        dateRangeStartView?.text = ActivityUtils.toDateLabel(dateRange1, this).first
        dateRangeEndView?.text = ActivityUtils.toDateLabel(dateRangeEnd, this).first
        // DatePickerDialog months run 0 to 11 and Joda months 1 to 12, hence the minus one when
        // opening and plus one when reading back: choosing March gives monthOfYear 2, stored as 3.
        // The time of day comes from now, and toLocalDate drops it when the date is sent.
        dateSingleView.setOnClickListener {
            DatePickerDialog(this,
                    R.style.DatePickerDialogTheme,
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        dateSingle = DateTime()
                                .withYear(year)
                                .withMonthOfYear(monthOfYear + 1)
                                .withDayOfMonth(dayOfMonth)
                        dateSingleView?.text = ActivityUtils.toDateLabel(dateSingle, this).first
                    },
                    dateSingle.year,
                    dateSingle.monthOfYear - 1,
                    dateSingle.dayOfMonth).show()
        }
        // Same month conversion for the range start; the value is saved to dateRange1 immediately,
        // before Apply.
        dateRangeStartView.setOnClickListener {
            DatePickerDialog(this,
                    R.style.DatePickerDialogTheme,
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        dateRange1 = DateTime()
                                .withYear(year)
                                .withMonthOfYear(monthOfYear + 1)
                                .withDayOfMonth(dayOfMonth)
                        dateRangeStartView?.text = ActivityUtils.toDateLabel(dateRange1, this).first
                    },
                    dateRange1.year,
                    dateRange1.monthOfYear - 1,
                    dateRange1.dayOfMonth).show()
        }
        // Same month conversion for the range end, stored in dateRangeEnd.
        dateRangeEndView.setOnClickListener {
            DatePickerDialog(this,
                    R.style.DatePickerDialogTheme,
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        dateRangeEnd = DateTime()
                                .withYear(year)
                                .withMonthOfYear(monthOfYear + 1)
                                .withDayOfMonth(dayOfMonth)
                        dateRangeEndView?.text = ActivityUtils.toDateLabel(dateRangeEnd, this).first
                    },
                    dateRangeEnd.year,
                    dateRangeEnd.monthOfYear - 1,
                    dateRangeEnd.dayOfMonth).show()
        }
        // This dismiss-only handler is replaced by the Apply handler set further down, because a
        // view keeps a single click listener.
        bsdView.findViewById<TextView>(R.id.tv_apply).setOnClickListener {
            dialog.dismiss()
        }
        // Closing drops the local radio choice, but any dates already picked stay in the activity
        // fields.
        bsdView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()

        }
        // Selection is kept locally until the user applies it
        var filterState = filterState
        // Restores the radio state and shows the matching date controls for the current filter
        // before the change listener is attached, so these checks do not touch the local
        // selection.
        when (filterState) {
            "thisMonth" -> bsdView.findViewById<RadioButton>(R.id.rb_all).isChecked = true
            "lastMonth" -> bsdView.findViewById<RadioButton>(R.id.rb_week_past).isChecked = true
            "twoMonthAgo" -> bsdView.findViewById<RadioButton>(R.id.rb_month_past).isChecked = true
            "date" -> {
                bsdView.findViewById<RadioButton>(R.id.rb_date_single).isChecked = true
                ViewUtils.visible(llDateSingle)
            }
            "rangeDate" -> {
                bsdView.findViewById<RadioButton>(R.id.rb_date_range).isChecked = true
                ViewUtils.visible(clDateRange)
            }
        }
        // Each choice updates only the local copy and shows at most one of the single-date row and
        // the range block.
        filtered.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_all -> {
                    filterState = "thisMonth"
                    ViewUtils.gone(llDateSingle)
                    ViewUtils.gone(clDateRange)
                }
                R.id.rb_week_past -> {
                    filterState = "lastMonth"
                    ViewUtils.gone(llDateSingle)
                    ViewUtils.gone(clDateRange)
                }
                R.id.rb_month_past -> {
                    filterState = "twoMonthAgo"
                    ViewUtils.gone(llDateSingle)
                    ViewUtils.gone(clDateRange)
                }
                R.id.rb_date_single -> {
                    filterState = "date"
                    ViewUtils.visible(llDateSingle)
                    ViewUtils.gone(clDateRange)
                }
                R.id.rb_date_range -> {
                    filterState = "rangeDate"
                    ViewUtils.visible(clDateRange)
                    ViewUtils.gone(llDateSingle)
                }
            }
        }
        // Copies the local choice into the activity, rewrites the filter and period labels, marks
        // non-default filters with a red dot and reloads from page 1.
        bsdView.findViewById<TextView>(R.id.tv_apply).setOnClickListener {
            // The qualified name is needed because the local var filterState shadows the field
            // inside this lambda.
            this@CashierReportActivity.filterState = filterState

            when (filterState) {
                "thisMonth" -> {
                    findViewById<TextView>(R.id.tv_filter_date_text)?.text = "Bulan Ini"
                    // Both labels are computed from now at Apply time, not from dateSingle.
                    findViewById<TextView>(R.id.tv_time)?.text = "${ActivityUtils.toMonthYearLabel(DateTime(),
                            this).first} ${ActivityUtils.toMonthYearLabel(DateTime(), this).second}"
                }
                "lastMonth" -> {
                    findViewById<TextView>(R.id.tv_filter_date_text)?.text = "Bulan Lalu"
                    // The month labels are derived from today, so "Bulan Lalu" shows the month
                    // before the current one.
                    findViewById<TextView>(R.id.tv_time)?.text = "${ActivityUtils.toMonthYearLabel(DateTime()
                            .minusMonths(1), this).first} ${ActivityUtils.toMonthYearLabel(DateTime()
                            .minusMonths(1), this).second}"
                }
                "twoMonthAgo" -> {
                    // Same as the last-month case with two months subtracted from now.
                    findViewById<TextView>(R.id.tv_filter_date_text)?.text = "2 Bulan Lalu"
                    findViewById<TextView>(R.id.tv_time)?.text = "${ActivityUtils.toMonthYearLabel(DateTime()
                            .minusMonths(2), this).first} ${ActivityUtils.toMonthYearLabel(DateTime()
                            .minusMonths(2), this).second}"
                }
                "date" -> {
                    findViewById<TextView>(R.id.tv_filter_date_text)?.text = "Tanggal"
                    // A single day shows the first element of the date label pair, the same text
                    // the sheet shows.
                    findViewById<TextView>(R.id.tv_time)?.text = ActivityUtils.toDateLabel(dateSingle, this)
                            .first
                }
                "rangeDate" -> {
                    findViewById<TextView>(R.id.tv_filter_date_text)?.text = "Rentang Tanggal"
                    // A range shows the two short date labels joined by a spaced dash.
                    findViewById<TextView>(R.id.tv_time)?.text =
                            "${ActivityUtils.toShortDateLabel(dateRange1,
                                    this)} - ${ActivityUtils.toShortDateLabel(dateRangeEnd, this)}"
                }
            }

            // Runs after the copy above, so it checks the value just applied: only thisMonth
            // clears the right-hand red dot, and every other choice shows it.
            if (this.filterState == "thisMonth") {
                findViewById<TextView>(R.id.tv_filter_date_text)?.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                )
            } else {
                findViewById<TextView>(R.id.tv_filter_date_text)?.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.shape_red_oval,
                        0
                )
            }
            // The page assignment is what reloads; dismissing alone would leave the old results.
            page = 1
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Bottom sheet for the payment status; each choice takes effect at once, with no separate
     * Apply step.
     */
    private fun showPayStatusSheet() {
        val view = layoutInflater.inflate(R.layout.item_paystatus_filter_dialog, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        val filtered = view.findViewById<RadioGroup>(R.id.rg_filter)
        // Preselects the current status before the listener is attached, so this check does not
        // fire it; an unknown value falls back to rb_all.
        filtered.check(
                when (filterPayState) {
                    "all" -> R.id.rb_all
                    "unpaid" -> R.id.rb_not_paidoff
                    "paidoff" -> R.id.rb_paidoff
                    else -> R.id.rb_all
                }
        )
        // Each choice sets filterPayState, whose delegate resets page and so reloads, puts a red
        // dot on the pay-status label for any value but all, and closes the sheet.
        filtered.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_all -> {
                    filterPayState = "all"
                    findViewById<TextView>(R.id.tv_pay_status)?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_common_action_filter_blue,
                            0,
                            0,
                            0
                    )
                }
                R.id.rb_not_paidoff -> {
                    filterPayState = "unpaid"
                    findViewById<TextView>(R.id.tv_pay_status)?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_common_action_filter_blue,
                            0,
                            R.drawable.shape_red_oval,
                            0
                    )
                }
                R.id.rb_paidoff -> {
                    filterPayState = "paidoff"
                    findViewById<TextView>(R.id.tv_pay_status)?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_common_action_filter_blue,
                            0,
                            R.drawable.shape_red_oval,
                            0
                    )
                }
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Builds the download URL from the same values loadReport sends: with filterState date both
     * start_date and end_date are dateSingle, otherwise they are the two range ends, each as
     * LocalDate text in yyyy-MM-dd form. Only the search text is URI-encoded; the filter values
     * are fixed strings.
     */
    private fun downloadReport() {
        // The file is named laporan-kasir.pdf with type application/pdf whatever filter produced
        // it.
        downloadHandler.download(
                StringBuilder()
                        .append(apiService.baseUrl)
                        .append("v1/me/transactions?")
                        .append("search=")
                        .append("${Uri.encode(findViewById<EditText>(R.id.et_search)?.text?.toString())}")
                        .append("&")
                        .append("filter=$filterState")
                        .append("&")
                        .append("payment_status=$filterPayState")
                        .append("&")
                        .append("start_date=${
                        if (filterState == "date") dateSingle.toLocalDate()
                        else
                            dateRange1.toLocalDate()
                        }")
                        .append("&")
                        .append("end_date=${if (filterState == "date") dateSingle.toLocalDate()
                        else dateRangeEnd.toLocalDate()}").toString(),
                "laporan-kasir.pdf",
                "application/pdf"
        )
    }

    /**
     * Asks the view model for one page and observes the result on this activity's lifecycle; the
     * rules for loading, success and failure below all depend on whether page is 1.
     */
    private fun loadReport() {
        // The date rule matches downloadReport, so for the date filter both bounds are the same
        // day, and every other filter sends the range ends.
        cashierViewModel.getReport(
                page = page,
                search = findViewById<EditText>(R.id.et_search)?.text.toString(),
                filter = filterState,
                payStatus = filterPayState,
                startAt = if (filterState == "date") dateSingle.toLocalDate().toString()
                else dateRange1.toLocalDate().toString(),
                endAt = if (filterState == "date") dateSingle.toLocalDate().toString()
                else dateRangeEnd.toLocalDate().toString()
        ).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    // Page 1 covers cl_main with a list placeholder; later pages only switch the
                    // adapter's load-more state, 3 while loading and 0 when done, so the rows
                    // already shown stay visible.
                    val isLoading = it.isLoading
                    if (page == 1) {
                        val view = findViewById<ConstraintLayout>(R.id.cl_main)
                        if (isLoading) {
                            ViewStateUtils.showLoading(
                                    view,
                                    R.layout.layout_loading_default_list
                            )
                        } else {
                            ViewStateUtils.hideLoading(view)
                        }
                    } else {
                        if (isLoading) {
                            adapter.setLoadMoreState(3)
                        } else {
                            adapter.setLoadMoreState(0)
                        }
                    }
                }
                is Resource.Success -> {
                    // Profit colour is set from every page, while the profit text itself is
                    // written only for page 1.
                    it.data
                            .also { data ->
                                when {
                                    // Exactly zero shows in black87, above zero in green and
                                    // anything else in red, so a profit of -1500.0 turns red.
                                    data.profit == 0.0 -> findViewById<TextView>(R.id.tv_profit)
                                            ?.setTextColor(
                                                    ContextCompat.getColor(
                                                            this,
                                                            R.color.black87
                                                    )
                                            )
                                    data.profit > 0.0 -> findViewById<TextView>(
                                            R.id.tv_profit
                                    )
                                            ?.setTextColor(
                                                    ContextCompat.getColor(
                                                            this,
                                                            R.color.green
                                                    )
                                            )
                                    else -> findViewById<TextView>(R.id.tv_profit)
                                            ?.setTextColor(
                                                    ContextCompat.getColor(
                                                            this,
                                                            R.color.red
                                                    )
                                            )
                                }
                                // The download, period and pay-status controls become active only
                                // after a successful response; this download handler replaces the
                                // no-transaction message set in the failure branch.
                                downloadMenuView?.setOnClickListener {
                                    checkStoragePermission()

                                }
                                findViewById<LinearLayout>(R.id.layout_filter)
                                        ?.setOnClickListener {
                                            showMonthFilterSheet()
                                        }
                                findViewById<TextView>(R.id.tv_pay_status)
                                        .setOnClickListener {
                                            showPayStatusSheet()
                                        }

                                // Totals come from the first page only. Sales and expense are
                                // shown as absolute values, so an expense of -20000.0 displays as
                                // 20000.0, while profit keeps its sign.
                                if (page == 1) {
                                    findViewById<TextView>(R.id.tv_profit)?.let {
                                        CurrencyFormatter.setCurrencyText(
                                                it,
                                                data.profit
                                        )
                                    }
                                    findViewById<TextView>(R.id.tv_sales)?.let {
                                        CurrencyFormatter.setCurrencyText(
                                                it,
                                                abs(data.sales)
                                        )
                                    }
                                    findViewById<TextView>(R.id.tv_expense)?.let {
                                        CurrencyFormatter.setCurrencyText(
                                                it,
                                                abs(data.expense)
                                        )
                                    }
                                    // Emptying the list on page 1 makes the new results replace
                                    // the old ones; later pages skip this and append.
                                    adapter.clearItems()
                                    adapter.notifyDataSetChanged()
                                }
                                // Pagination is attached again after each appended page.
                                adapter.addItems(data.items)
                                setupPagination()
                            }
                }
                is Resource.Failure -> {
                    // HttpNotFoundError shows nothing, bad-request and unprocessable errors show
                    // the server message, and any other error covers cl_main with an error view.
                    // Its retry only hides that view; the next reload comes from the next page
                    // assignment.
                    ErrorHandler.handleError(this, it.error, { error ->
                        when (error) {
                            is HttpNotFoundError -> {
                            }
                            is BadRequestError -> ErrorHandler.showMessage(this, error.errorMessage)
                            is UnprocessableEntityError ->
                                ErrorHandler.showMessage(this, error.errorMessage)
                            else -> {
                                val view = findViewById<ConstraintLayout>(R.id.cl_main)
                                ViewStateUtils.showError(view) {
                                    onRetry {
                                        ViewStateUtils.hideError(view)
                                    }
                                }
                            }
                        }

                        // After each handled error the three totals reset to zero, download shows
                        // Belum ada transaksi instead of downloading, and the list is emptied so
                        // the empty state appears.
                        CurrencyFormatter.setCurrencyText(findViewById<TextView>(R.id.tv_profit), 0.0)
                        CurrencyFormatter.setCurrencyText(findViewById<TextView>(R.id.tv_expense), 0.0)
                        CurrencyFormatter.setCurrencyText(findViewById<TextView>(R.id.tv_sales), 0.0)
                        downloadMenuView?.setOnClickListener {
                            ErrorHandler.showMessage(this, "Belum ada transaksi")

                        }
                        adapter.clearItems()
                        adapter.notifyDataSetChanged()
                    })
                }
            }
        })
    }
}
