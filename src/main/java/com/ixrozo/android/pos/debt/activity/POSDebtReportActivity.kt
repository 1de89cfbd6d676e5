/*
 * Shows a paged debt report for a chosen date filter, with summary totals, a transaction list and
 * a PDF download of the same report. The filter fields (filterState and the three dates) are
 * shared state: reloadReport and startDownload read them, and the filter dialog changes them.
 * Assigning page is what starts each fetch, because its observable delegate calls reloadReport on
 * every assignment. Each fetch observes the view model's result and drops emissions from a
 * superseded page-one cycle. Downloading first checks storage permission, requests it if needed,
 * and on denial offers a dialog that opens the app's settings.
 */
package com.ixrozo.android.pos.debt.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError as handleFailure
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showMessage as showDefaultErrorMessage
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.base.presentation.setupPaginationListener
import com.ixrozo.android.base.presentation.toReadableDate
import com.ixrozo.android.recharge.util.handleActivityResult
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.widget.dialog.InfoDialog
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.error.http.HttpNotFoundError
import com.ixrozo.common.error.http.UnprocessableEntityError
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import kotlin.math.abs
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_pos_debt_report.*
import app.feature.pos.debt.BluetoothViewModel
import lib.core.app.download.DownloadHandler
import lib.core.data.config.ApiConfig
import core.modules.common.ext.hide
import com.ixrozo.common.extension.setCurrencyText as setCurrency
import core.modules.common.ext.show
import com.ixrozo.android.base.presentation.DividerItemDecoration as ListDividerDecoration
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Injection is mixed: downloadHandler is filled by Dagger when super.onCreate runs, while
 * viewModel and apiClient come from Koin delegates and resolve on first access.
 */
class POSDebtReportActivity : DaggerAppCompatActivity() {

    private val adapter: POSDebtReportAdapter by lazy { POSDebtReportAdapter() }
    private val viewModel: BluetoothViewModel by viewModel()
    /**
     * Starts as RANGE_DATE, which matches the range label set in onCreate from dateRange1 and
     * dateRange2.
     */
    private var filterState = RANGE_DATE
    private var singleDate = DateTime()
    /**
     * The default range runs from one month before now up to now.
     */
    private var dateRange1 = DateTime().minusMonths(1)
    private var dateRange2 = DateTime()
    /**
     * The handler fires on every assignment, even one that keeps the same value, so "page = 1"
     * after applying a filter reloads even when page is already 1. The initial value of 1 does not
     * fire it, which is why onCreate calls reloadReport directly.
     */
    private var page by Delegates.observable<Int>(1) { _, _, _ -> reloadReport() }

    /**
     * Advanced on every page-one request so responses from an older filter or reload are ignored.
     */
    private var reportGeneration = 0

    @Inject
    lateinit var downloadHandler: DownloadHandler

    private val apiClient: ApiConfig by inject()

    /**
     * Stays null until the options menu is created, or if the action view is not a TextView, so
     * every use is null-safe.
     */
    private var menuActionView: TextView? = null

    companion object {
        /**
         * Used both to request storage permission and to match its result in
         * onRequestPermissionsResult.
         */
        const val PERMISSION_WRITE_REQUEST_CODE = 10002

        /**
         * These filter keys are passed unchanged to the view model and into the download URL's
         * filter parameter.
         */
        private const val ALL = "all"
        private const val DATE = "date"
        private const val LAST_MONTH = "lastMonth"
        private const val LAST_WEEK = "lastWeek"
        private const val RANGE_DATE = "rangeDate"

        fun createIntent(context: Context) = Intent(context, POSDebtReportActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pos_debt_report)
        setupToolbar()

        recycler_view_debt_report?.adapter = adapter
        recycler_view_debt_report?.addItemDecoration(
            ListDividerDecoration(
                this,
                RecyclerView.VERTICAL
            )
        )
        // The adapter shows this empty state when it has no items, for example after a page-one
        // failure clears the list.
        adapter.setEmptyState(
            EmptyStateModel(
                R.drawable.il_transaction_record_empty, R.string.label_transaction_empty_title,
                R.string.label_transaction_empty_desc
            )
        )

        // Sets the label by hand for the default RANGE_DATE filter; later labels are set when a
        // filter is applied.
        tv_filter?.text = "${dateRange1.toReadableDate(this).first} - ${dateRange2.toReadableDate(this).first}"
        reloadReport()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_toolbar_home, menu)

        // The text and icon below are set on the action view of this item, and its click action is
        // wired only once a report response arrives.
        val menuIcon = menu?.findItem(R.id.action_costumer_service)
        menuActionView = menuIcon?.actionView as? TextView
        menuActionView?.text = "Unduh\nLaporan"
        menuActionView?.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_common_activity_ordersummary_white),
            null
        )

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

    /**
     * Builds the request from the current filter and page, then updates the summary and list from
     * each emission. Page one replaces the summary and list, while later pages only append rows.
     */
    private fun reloadReport() {

        // DATE sends singleDate as both start and end; every other filter sends the range dates,
        // even when the filter key itself does not use them.
        val startDate = when (filterState) {
            DATE -> singleDate
            else -> dateRange1
        }.toLocalDate().toString()
        val endDate = when (filterState) {
            DATE -> singleDate
            else -> dateRange2
        }.toLocalDate().toString()

        // Only page-one requests start a new generation. Example: with generation 3 the user
        // scrolls to page 2, which still captures 3. Applying a filter then sets page to 1 and
        // generation to 4, so any later emission from the page-2 observer compares 3 with 4 and is
        // dropped.
        if (page == 1) reportGeneration++
        val generation = reportGeneration
        // Captured because page may change before the response arrives, and each branch must act
        // on the page this request asked for.
        val requestPage = page
        viewModel.getDebtReport(page, filterState, startDate, endDate)
            .observe(this, Observer {
                // Null emissions and emissions from an older filter or reload are ignored.
                it ?: return@Observer
                if (generation != reportGeneration) return@Observer

                when (it) {
                    is Resource.Loading -> {
                        val isLoading = it.isLoading
                        // Page one uses a full-screen loading overlay on cl_main; later pages only
                        // change the adapter's load-more state.
                        if (requestPage == 1) {
                            if (isLoading) cl_main.showLoading(R.layout.layout_loading_default_list)
                            else cl_main.hideLoading()
                        } else {
                            adapter.apply {
                                if (isLoading) {
                                    setLoadMoreState(
                                        3
                                    )
                                } else {
                                    setLoadMoreState(
                                        0
                                    )
                                }
                            }
                        }
                    }
                    is Resource.Success -> {
                        val data = it.data

                        // The balance is shown as an absolute value, so its sign is carried only
                        // by color. Example: -15000.0 shows as 15000 in red, and exactly 0.0 uses
                        // the neutral color.
                        if (data.balance == 0.0) tv_balance?.setTextColor(ContextCompat.getColor(this, R.color.black87))
                        else if (data.balance > 0) tv_balance?.setTextColor(ContextCompat.getColor(this, R.color.green))
                        else tv_balance?.setTextColor(ContextCompat.getColor(this, R.color.red))

                        // Download is wired only after a successful response; a page-one failure
                        // rewires the same view to show a message instead.
                        menuActionView?.setOnClickListener {
                            downloadReport()
                        }

                        if (requestPage == 1) {
                            tv_balance?.setCurrency(abs(data.balance))
                            tv_debt_total?.setCurrency(abs(data.debtTotal))
                            tv_credit_total?.setCurrency(abs(data.creditTotal))

                            tv_transaction_recap?.text = "Total\n${data.transactionCount} Transaksi"
                            tv_debt_recap?.text = "Memberi\n${data.debtCount} Transaksi"
                            tv_credit_recap?.text = "Menerima\n${data.creditCount} Transaksi"

                            // Clearing before addItems makes page one replace the list, while
                            // later pages fall through and append.
                            adapter.clearItems()
                            adapter.notifyDataSetChanged()
                        }

                        adapter.addItems(data.transactions)

                        // The filter label becomes clickable only after the first successful load.
                        tv_filter?.setOnClickListener {
                            showFilterDialog()
                        }

                        // Called after every successful page, so the listener is set again each
                        // time.
                        setupPagination()
                    }

                    is Resource.Failure -> {
                        // A not-found error shows no message, but on page one the totals below are
                        // still zeroed and the list cleared, so it reads as an empty report.
                        handleFailure(it.error, { err ->
                            when (err) {
                                is HttpNotFoundError -> {

                                }
                                is BadRequestError -> {
                                    // Bad-request and unprocessable errors show the server's own
                                    // message; other non-not-found errors get the generic error
                                    // view on cl_main, whose action only hides it.
                                    showDefaultErrorMessage(err.errorMessage)
                                }
                                is UnprocessableEntityError -> {
                                    showDefaultErrorMessage(err.errorMessage)
                                }
                                else -> {
                                    cl_main
                                        ?.showError {
                                            action {
                                                cl_main
                                                    ?.hideError()
                                            }
                                        }
                                }
                            }

                            // A page-one failure, whatever its kind, resets the summary to zero.
                            if (requestPage == 1) {
                                tv_balance?.setCurrency(0.0)
                                tv_debt_total?.setCurrency(0.0)
                                tv_credit_total?.setCurrency(0.0)

                                tv_transaction_recap?.text = "Total\n0 Transaksi"
                                tv_debt_recap?.text = "Memberi\n0 Transaksi"
                                tv_credit_recap?.text = "Menerima\n0 Transaksi"

                                menuActionView?.setOnClickListener {
                                    showDefaultErrorMessage("Belum ada transaksi")
                                }

                                adapter.clearItems()
                                adapter.notifyDataSetChanged()
                            }
                        })

                    }
                }
            })
    }

    @SuppressLint("InflateParams")
    private fun showFilterDialog() {
        // Inflated with a null parent, hence the lint suppression; the bottom sheet provides the
        // container.
        val bsdView = layoutInflater.inflate(R.layout.item_month_filter_dialog, null)
        val bSheetDialog = BottomSheetDialog(this)
        bSheetDialog.setContentView(bsdView)

        val radioGroupFilter = bsdView.findViewById<RadioGroup>(R.id.rg_filter)
        val llDateSingle = bsdView.findViewById<LinearLayout>(R.id.ll_date_single)
        val clDateRange = bsdView.findViewById<ConstraintLayout>(R.id.cl_date_range)

        val textViewDateSingle = bsdView.findViewById<TextView>(R.id.tv_date_single)
        val textViewDateRange1 = bsdView.findViewById<TextView>(R.id.tv_date_range_1)
        val textViewDateRange2 = bsdView.findViewById<TextView>(R.id.tv_date_range_2)


        // The pickers start from the stored dates. A pick writes its field at once, not only on
        // apply, so closing the sheet keeps the new date while filterState stays the same.
        textViewDateSingle?.text = singleDate.toReadableDate(this).first
        textViewDateRange1?.text = dateRange1.toReadableDate(this).first
        textViewDateRange2?.text = dateRange2.toReadableDate(this).first

        textViewDateSingle.setOnClickListener {
            DatePickerDialog(this, R.style.DatePickerDialogTheme, { _, year, month, dayOfMonth ->
                singleDate = DateTime().withYear(year).withMonthOfYear(month + 1).withDayOfMonth(dayOfMonth)

                textViewDateSingle?.text = singleDate.toReadableDate(this).first
            }, singleDate.year, singleDate.monthOfYear - 1, singleDate.dayOfMonth).show()
        }

        textViewDateRange1.setOnClickListener {

            DatePickerDialog(this, R.style.DatePickerDialogTheme, { _, year, month, dayOfMonth ->
                dateRange1 = DateTime().withYear(year).withMonthOfYear(month + 1).withDayOfMonth(dayOfMonth)

                textViewDateRange1?.text = dateRange1.toReadableDate(this).first
            }, dateRange1.year, dateRange1.monthOfYear - 1, dateRange1.dayOfMonth).show()
        }


        textViewDateRange2.setOnClickListener {
            DatePickerDialog(this, R.style.DatePickerDialogTheme, { _, year, month, dayOfMonth ->
                dateRange2 = DateTime().withYear(year).withMonthOfYear(month + 1).withDayOfMonth(dayOfMonth)

                textViewDateRange2?.text = dateRange2.toReadableDate(this).first
            }, dateRange2.year, dateRange2.monthOfYear - 1, dateRange2.dayOfMonth).show()
        }

        // setOnClickListener replaces this listener on the same view when the apply handler below
        // is set, so only that handler runs.
        bsdView.findViewById<TextView>(R.id.tv_apply).setOnClickListener { bSheetDialog.dismiss() }

        bsdView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            bSheetDialog.dismiss()
        }

        // This is a local copy that the radio buttons change; it is committed to filterState only
        // when the user taps apply, so closing the sheet discards the choice.
        var filter = filterState
        // Restores the checked button and the matching date inputs from the committed filter.
        when (filter) {
            LAST_MONTH -> {
                bsdView.findViewById<RadioButton>(R.id.rb_month_past).isChecked = true
            }
            LAST_WEEK -> {
                bsdView.findViewById<RadioButton>(R.id.rb_week_past).isChecked = true
            }
            RANGE_DATE -> {
                bsdView.findViewById<RadioButton>(R.id.rb_date_range).isChecked = true
                clDateRange.show()
            }
            DATE -> {
                bsdView.findViewById<RadioButton>(R.id.rb_date_single).isChecked = true
                llDateSingle.show()
            }
            ALL -> {
                bsdView.findViewById<RadioButton>(R.id.rb_all).isChecked = true
            }
        }

        // Each choice shows only the date inputs it uses: the single-date row for DATE, the range
        // block for RANGE_DATE, and neither for the others.
        radioGroupFilter.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_month_past -> {
                    filter = LAST_MONTH
                    llDateSingle.hide()
                    clDateRange.hide()
                }
                R.id.rb_week_past -> {
                    filter = LAST_WEEK
                    llDateSingle.hide()
                    clDateRange.hide()
                }
                R.id.rb_all -> {
                    filter = ALL
                    llDateSingle.hide()
                    clDateRange.hide()
                }
                R.id.rb_date_single -> {
                    filter = DATE
                    llDateSingle.show()
                    clDateRange.hide()
                }
                R.id.rb_date_range -> {
                    filter = RANGE_DATE
                    clDateRange.show()
                    llDateSingle.hide()
                }
            }
        }

        bsdView.findViewById<TextView>(R.id.tv_apply).setOnClickListener {

            // Order matters here: filterState and the label must be set before page is assigned,
            // because that assignment runs reloadReport at once with the current fields.
            filterState = filter

            when (filter) {
                LAST_MONTH -> {
                    tv_filter?.text = "Bulan Lalu"
                }
                LAST_WEEK -> {
                    tv_filter?.text = "Minggu Lalu"
                }
                RANGE_DATE -> {
                    tv_filter?.text = "${dateRange1.toReadableDate(this).first} - ${dateRange2.toReadableDate(this).first}"
                }
                DATE -> {
                    tv_filter?.text = singleDate.toReadableDate(this).first
                }
                ALL -> {
                    tv_filter?.text = "Semua"
                }
            }

            // Resets paging and, through the page delegate, triggers a new page-one fetch even if
            // page was already 1.
            page = 1
            bSheetDialog.dismiss()
        }

        bSheetDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is also passed to a shared handler from the recharge utilities.
        handleActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    /**
     * When the last visible row is the adapter's final item, page is incremented, and the delegate
     * loads the next page. Example: with 20 items, a last visible index of 19 moves page from 1 to
     * 2.
     */
    private fun setupPagination() {
        recycler_view_debt_report?.setupPaginationListener(
            {
                (recycler_view_debt_report?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == adapter.itemCount - 1
            }
        ) {
            page++
        }
    }

    /**
     * With permission already granted the download starts; otherwise a request is made and the
     * flow resumes in onRequestPermissionsResult.
     */
    private fun downloadReport() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startDownload()
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_WRITE_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_WRITE_REQUEST_CODE -> {
                // An empty result array, for example when the request is interrupted, is treated
                // like a denial. On a grant, downloadReport checks the permission again before it
                // starts the download.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadReport()
                } else {
                    showStoragePermissionDialog()
                }
            }
        }
    }

    /**
     * The dialog's button opens this app's system details screen, where storage access can be
     * granted by hand.
     */
    private fun showStoragePermissionDialog() {
        InfoDialog(
            this,
            InfoDialog.Model(R.drawable.il_still_storageaccess,
                "Izinkan Akses Penyimpanan",
                "Fitur ini memerlukan akses penyimpanan untuk mendownload laporan.",
                "BERIKAN IZIN",
                {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // The package scheme with this app's package name is the URI form that
                        // ACTION_APPLICATION_DETAILS_SETTINGS uses to pick which app to show.
                        data = Uri.fromParts("package", packageName, null)
                    })
                })
        ).show()
    }

    private fun startDownload() {
        // The query mirrors reloadReport: the same filter key and the same date choice, rendered
        // in yyyy-MM-dd by LocalDate's string form. The page number is not included. The path is
        // appended directly to apiClient.baseUrl.
        val url = apiClient.baseUrl +
                "v1/me/debts/report?" +
                "filter=$filterState&" +
                "start_date=${if (filterState == DATE) {
                    singleDate
                } else {
                    dateRange1
                }.toLocalDate()}&" +
                "end_date=${if (filterState == DATE) {
                    singleDate
                } else {
                    dateRange2
                }.toLocalDate()}"

        // The download handler receives a fixed PDF file name and MIME type.
        downloadHandler.download(url, "laporan-utang.pdf", "application/pdf")
    }
}
