/*
 * Shows one debtor's debt report, picked by an Int extra, and lets the user filter it by date and
 * download it as a PDF. onCreate sets up the list, shows the default date-range label and calls
 * loadReport, which sends the debtor id, a filter key and two dates to the view model and renders
 * each observed Resource. The filter key and the three DateTime fields are shared state: the
 * bottom-sheet filter dialog writes them, and both loadReport and downloadReport read them to
 * build the same query. The toolbar download view is created in onCreateOptionsMenu, gets its
 * click handler from each report result, and passes through a storage-permission check before the
 * PDF URL is built.
 */
package com.ixrozo.android.pos.debt.activity

import android.Manifest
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
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.widget.dialog.PermissionRationaleDialog
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.error.http.HttpNotFoundError
import com.ixrozo.common.error.http.UnprocessableEntityError
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_pos_debt_report_user.*
import app.feature.pos.debt.BluetoothViewModel
import shared.core.app.debt.data.model.DebtReport
import lib.core.app.download.DownloadHandler
import lib.core.data.config.ApiConfig
import shared.core.text.format.StringUtils
import com.ixrozo.common.extension.CurrencyFormatter
import core.modules.common.ext.hide
import core.modules.common.ext.show
import com.ixrozo.android.base.presentation.DividerItemDecoration as ListDividerDecoration
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSDebtReportUserActivity : DaggerAppCompatActivity() {

    /**
     * Obtained through Koin's viewModel delegate, so it is created on first access and scoped to
     * this activity.
     */
    private val viewModel: BluetoothViewModel by viewModel()

    /**
     * One adapter instance for the activity's lifetime; each result clears and refills it rather
     * than replacing it.
     */
    private val adapter: DebtReportAdapter by lazy { DebtReportAdapter() }
    /**
     * Stays null until onCreateOptionsMenu finds the action view, and every use is null-checked,
     * so a result that arrives before the menu exists wires no download click.
     */
    private var actionTextView: TextView? = null

    companion object {
        /**
         * Extra key for the debtor id; loadReport and downloadReport read it with a default of 0
         * when it is absent.
         */
        private const val DEBTOR_ID = "DEBTOR_ID"

        /**
         * Builds the launch intent that carries the debtor id this screen needs.
         */
        fun createIntent(context: Context, debtorId: Int): Intent {
            val intent = Intent(context, POSDebtReportUserActivity::class.java)
            intent.putExtra(DEBTOR_ID, debtorId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_debt_report_user)
        ToolbarHelper.setup(this)

        rv_debt_report?.let { mRecyclerView ->
            mRecyclerView.adapter = adapter
        }

        rv_debt_report?.addItemDecoration(
            ListDividerDecoration(
                this,
                LinearLayoutManager.VERTICAL
            )
        )

        adapter.setEmptyState(
            EmptyStateModel(
                R.drawable.il_transaction_record_empty,
                R.string.label_transaction_empty_title,
                R.string.label_transaction_empty_desc
            )
        )

        // Matches the default filter key "rangeDate", so the first label reads dateRange1 to
        // dateRange2, which is one month ago to now.
        tv_filter?.text =
            "${ActivityUtils.formatDate(
                dateRange1,
                this
            ).text} - ${ActivityUtils.formatDate(
                dateRange2,
                this
            ).text}"

        loadReport()
    }

    /**
     * Builds a new bottom sheet on each call. A picked date is written to its field at once, even
     * if the sheet is then closed without applying, but the filter key itself changes only on
     * apply.
     */
    private fun showFilterDialog() {

        val view = layoutInflater.inflate(R.layout.item_month_filter_dialog, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)

        val rgFilter = view.findViewById<RadioGroup>(R.id.rg_filter)
        val llDateSingle = view.findViewById<LinearLayout>(R.id.ll_date_single)
        val clDateRange = view.findViewById<ConstraintLayout>(R.id.cl_date_range)
        val tvDateSingle = view.findViewById<TextView>(R.id.tv_date_single)
        val tvDateRange1 = view.findViewById<TextView>(R.id.tv_date_range_1)
        val tvDateRange2 = view.findViewById<TextView>(R.id.tv_date_range_2)

        // Shows the current field values so each picker opens on what will be sent.
        tvDateSingle?.text = ActivityUtils.formatDate(singleDate, this).text
        tvDateRange1?.text = ActivityUtils.formatDate(dateRange1, this).text
        tvDateRange2?.text = ActivityUtils.formatDate(dateRange2, this).text

        tvDateSingle.setOnClickListener {
            // DatePickerDialog counts months from 0 while Joda counts from 1, so the picker opens
            // with monthOfYear - 1 and the result is stored with monthOfYear + 1; March is 3 in
            // Joda, 2 in the picker, and back to 3 when saved. DateTime() keeps the current time
            // of day.
            val dpd =
                DatePickerDialog(this, R.style.DatePickerDialogTheme, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    singleDate =
                        DateTime().withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(
                            dayOfMonth
                        )
                    tvDateSingle?.text = ActivityUtils.formatDate(singleDate, this).text
                }, singleDate.year, singleDate.monthOfYear - 1, singleDate.dayOfMonth)
            dpd.show()
        }

        // Same 0-based to 1-based month conversion as the single-date picker, for the range start.
        tvDateRange1.setOnClickListener {
            val dpd =
                DatePickerDialog(this, R.style.DatePickerDialogTheme, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    dateRange1 =
                        DateTime().withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(
                            dayOfMonth
                        )
                    tvDateRange1?.text = ActivityUtils.formatDate(dateRange1, this).text
                }, dateRange1.year, dateRange1.monthOfYear - 1, dateRange1.dayOfMonth)
            dpd.show()
        }

        // Same month conversion, for the range end; nothing here makes the end fall after the
        // start.
        tvDateRange2.setOnClickListener {
            val dpd =
                DatePickerDialog(this, R.style.DatePickerDialogTheme, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    dateRange2 =
                        DateTime().withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(
                            dayOfMonth
                        )
                    tvDateRange2?.text = ActivityUtils.formatDate(dateRange2, this).text
                }, dateRange2.year, dateRange2.monthOfYear - 1, dateRange2.dayOfMonth)
            dpd.show()
        }

        // A view keeps only its last click listener, so the apply handler set further down
        // replaces this one.
        view.findViewById<TextView>(R.id.tv_apply).setOnClickListener {
            dialog.dismiss()
        }
        // Closing dismisses without copying selectedFilter back, so the stored key stays as it
        // was.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        // A local copy, so radio changes are only staged and reach filterState when apply is
        // tapped.
        var selectedFilter = filterState
        // Checks the radio button for the stored key and reveals the date inputs that key uses.
        // This runs before the change listener is registered, so the pre-check does not pass
        // through it.
        when (selectedFilter) {
            "all" -> {
                val rbButton = view.findViewById<RadioButton>(R.id.rb_all)
                rbButton.isChecked = true
            }
            "lastWeek" -> {
                val rbButton = view.findViewById<RadioButton>(R.id.rb_week_past)
                rbButton.isChecked = true
            }
            "lastMonth" -> {
                val rbButton = view.findViewById<RadioButton>(R.id.rb_month_past)
                rbButton.isChecked = true
            }
            "rangeDate" -> {
                val rbButton = view.findViewById<RadioButton>(R.id.rb_date_range)
                rbButton.isChecked = true
                clDateRange.show()
            }
            "date" -> {
                val rbButton = view.findViewById<RadioButton>(R.id.rb_date_single)
                rbButton.isChecked = true
                llDateSingle.show()
            }
        }

        // Each choice stages its key and shows only the date inputs it needs; the week, month and
        // all choices hide both sections.
        rgFilter.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_all -> {
                    selectedFilter = "all"
                    llDateSingle.hide()
                    clDateRange.hide()
                }
                R.id.rb_date_range -> {
                    clDateRange.show()
                    llDateSingle.hide()
                    selectedFilter = "rangeDate"
                }
                R.id.rb_date_single -> {
                    llDateSingle.show()
                    clDateRange.hide()
                    selectedFilter = "date"
                }
                R.id.rb_month_past -> {
                    selectedFilter = "lastMonth"
                    llDateSingle.hide()
                    clDateRange.hide()
                }
                R.id.rb_week_past -> {
                    selectedFilter = "lastWeek"
                    llDateSingle.hide()
                    clDateRange.hide()
                }
            }
        }

        // Commits the staged key, sets the label (fixed Indonesian text for the preset filters,
        // formatted dates for the others), reloads and closes the sheet.
        view.findViewById<TextView>(R.id.tv_apply).setOnClickListener {
            filterState = selectedFilter
            when (selectedFilter) {
                "all" -> {
                    tv_filter?.text =
                        "Semua"
                }
                "lastWeek" -> {
                    tv_filter?.text = "Minggu Lalu"
                }
                "lastMonth" -> {
                    tv_filter?.text = "Bulan Lalu"
                }
                "rangeDate" -> {
                    tv_filter?.text =
                        "${ActivityUtils.formatDate(
                            dateRange1,
                            this
                        ).text} - ${ActivityUtils.formatDate(
                            dateRange2,
                            this
                        ).text}"
                }
                "date" -> {
                    tv_filter?.text =
                        ActivityUtils.formatDate(
                            singleDate,
                            this
                        ).text
                }
            }

            loadReport()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Dagger field injection, done by DaggerAppCompatActivity during onCreate, while the view
     * model and apiConfig come from Koin.
     */
    @Inject
    lateinit var downloadHandler: DownloadHandler

    /**
     * Builds the same query as loadReport: for "date" both start_date and end_date are singleDate,
     * for every other key they are dateRange1 and dateRange2. The dates are still sent with "all",
     * "lastWeek" and "lastMonth". Joda LocalDate prints in ISO yyyy-MM-dd form.
     */
    private fun downloadReport() {
        val url =
            "${apiConfig.baseUrl}v1/me/debtors/${intent.getIntExtra(
                DEBTOR_ID,
                0
            )}/report?filter=$filterState&${if (filterState == "date"
                ) "start_date=${singleDate.toLocalDate()}"
                else "start_date=${dateRange1.toLocalDate()}"
            }&${if (filterState == "date"
                ) "end_date=${singleDate.toLocalDate()}"
                else "end_date=${dateRange2.toLocalDate()}"
            }"

        // Fixed file name and PDF MIME type, so every download uses the same name.
        downloadHandler.download(url, "laporan-utang.pdf", "application/pdf")
    }

    /**
     * One of "all", "lastWeek", "lastMonth", "rangeDate" or "date"; the dialog and both requests
     * compare these exact strings.
     */
    private var filterState: String = "rangeDate"
    /**
     * The three dates are captured when the activity is created and change only through the
     * pickers.
     */
    private var singleDate = DateTime()
    private var dateRange1 = DateTime().minusMonths(1)
    private var dateRange2 = DateTime()

    /**
     * Sends the debtor id, the key and the two dates to fetchReport and observes the result, tied
     * to this activity's lifecycle; the date choice matches downloadReport's.
     */
    private fun loadReport() {
        viewModel.fetchReport(
            intent.getIntExtra(DEBTOR_ID, 0), filterState,
            if (filterState == "date") "${singleDate.toLocalDate()}"
            else "${dateRange1.toLocalDate()}",
            if (filterState == "date") "${singleDate.toLocalDate()}"
            else "${dateRange2.toLocalDate()}"
        ).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    // The loading layout covers cl_main while isLoading is true and is removed
                    // when a Loading result reports false.
                    if (it.isLoading) {
                        ViewStateUtils.showLoading(cl_main, R.layout.layout_loading_default_list)
                    } else {
                        ViewStateUtils.hideLoading(cl_main)
                    }
                }
                is Resource.Success -> {
                    val report: DebtReport = it.data

                    // The sign of balance chooses status and color: 0.0 gives "Lunas" in black,
                    // positive gives "Utang Anda" in green, negative gives "Utang Pelanggan" in
                    // red. For -50000 the status reads "Utang Pelanggan" and the amount shows
                    // 50000, since Math.abs below drops the sign.
                    if (report.balance == 0.0) {
                        tv_debt_status?.text = "Lunas"
                        tv_debt_amount?.setTextColor(ContextCompat.getColor(this, R.color.black87))
                    } else if (report.balance > 0) {
                        tv_debt_status?.text = "Utang Anda"
                        tv_debt_amount?.setTextColor(ContextCompat.getColor(this, R.color.green))
                    } else {
                        tv_debt_status?.text = "Utang Pelanggan"
                        tv_debt_amount?.setTextColor(ContextCompat.getColor(this, R.color.red))
                    }
                    tv_debtor_title?.text = report.debtorName

                    // The title and subtitle both show debtorName.
                    tv_debtor_subtitle?.text = report.debtorName
                    tv_debtor_avatar?.text = StringUtils.format(
                        report.debtorName
                    )
                    tv_debt_amount?.let { amountView ->
                        CurrencyFormatter.setAmount(
                            amountView,
                            Math.abs(report.balance)
                        )
                    }

                    // Each count label puts its caption and number on two lines.
                    tv_total_transaction?.text = "Total\n${report.totalCount} Transaksi"
                    tv_given_transaction?.text = "Memberi\n${report.givenCount} Transaksi"
                    tv_received_transaction?.text = "Menerima\n${report.receivedCount} Transaksi"
                    // Download is wired only by a successful result; a failure points the same
                    // view at a "no transactions" message instead.
                    actionTextView?.setOnClickListener {
                        checkStoragePermission()
                    }

                    // Cleared before setItems so the new list replaces the old one.
                    adapter.clear()
                    adapter.setItems(report.transactions)

                    // The filter label becomes clickable only after a success, so if the first
                    // load fails the filter dialog cannot be opened.
                    tv_filter?.setOnClickListener {
                        showFilterDialog()
                    }
                }

                is Resource.Failure -> {
                    // Bad-request and unprocessable errors show their server message. Any other
                    // error except 404 shows the error view, and its retry hides that view and reloads. A
                    // 404 falls through silently.
                    ErrorHandler.handle(this, it.error) { error ->
                        when (error) {
                            is BadRequestError -> ErrorHandler.showMessage(this, error.errorMessage)
                            is UnprocessableEntityError -> ErrorHandler.showMessage(this, error.errorMessage)
                            !is HttpNotFoundError -> {
                                cl_main?.let { layout ->
                                    ViewStateUtils.showError(layout) {
                                        // Retry removes the error view first so the loading layout
                                        // and new result show, then reloads with the current
                                        // filter.
                                        retry {
                                            cl_main?.let { mainLayout -> ViewStateUtils.hideError(mainLayout) }
                                            loadReport()
                                        }
                                    }
                                }
                            }
                        }

                        // Within this callback, after the type-specific handling, every error
                        // resets the counters, points the download action at a message and shows
                        // the list's empty state.
                        tv_total_transaction?.text = "Total\n0 Transaksi"
                        tv_given_transaction?.text = "Memberi\n0 Transaksi"
                        tv_received_transaction?.text = "Menerima\n0 Transaksi"
                        actionTextView?.setOnClickListener {
                            ErrorHandler.showMessage(this, "Belum ada transaksi")
                        }
                        adapter.clear()
                        adapter.showEmptyState()
                    }
                }
            }
        })
    }

    //10002 = cek & download otomatis
    private fun checkStoragePermission() = when {
        // If storage write access is already granted it downloads at once; otherwise it asks,
        // using request code 10002, and onRequestPermissionsResult resumes the flow.
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) ==
                PackageManager.PERMISSION_GRANTED -> downloadReport()
        else -> ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            10002
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only request code 10002 is handled here. On a grant it calls checkStoragePermission
        // again, which now passes and downloads; a denial or an empty result array shows the
        // rationale instead.
        if (requestCode == 10002) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkStoragePermission()
            } else {
                showPermissionRationale()
            }
        }
    }

    /**
     * The rationale dialog's button sends the user to this app's system settings page; returning
     * from there does not start the download by itself.
     */
    private fun showPermissionRationale() {
        val dialog = PermissionRationaleDialog(
            this, PermissionRationaleDialog.Options(
                image = R.drawable.il_still_storageaccess,
                title = "Izinkan Akses Penyimpanan",
                desc = "Fitur ini memerlukan akses penyimpanan untuk mendownload laporan.",
                buttonLabel = "BERIKAN IZIN"
            ) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The "package" scheme with this app's package name targets the details page for
                // this app.
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
        )

        dialog.show()
    }

    /**
     * Resolved lazily from Koin. downloadReport appends "v1/" straight after baseUrl, so the base
     * URL is expected to end with a slash.
     */
    private val apiConfig by inject<ApiConfig>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes every activity result on to ActivityLauncher after the default handling.
        ActivityLauncher.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)

        // The item's action view becomes the download button; if that view is not a TextView, as?
        // gives null and every later use is skipped.
        actionTextView = menu?.findItem(R.id.action_costumer_service)?.actionView as? TextView
        actionTextView?.text = "Unduh\nLaporan"
        actionTextView?.setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_common_activity_ordersummary_white
            ), null
        )
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        // The toolbar's up arrow acts like the back button.
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
