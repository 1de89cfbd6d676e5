/*
 * Loads an inquiry from four intent extras, then shows its items and a meta header with an
 * invoice-detail click. The Continue button runs a filtered inquiry and opens the check screen
 * with the result. InquiryViewModel comes from Koin's viewModel delegate, and an injected
 * RechargeViewModel builds the intents and the click handler. While the first load runs, its
 * progress shows inside containerInquiry; a failure shows an error panel with retry. During the
 * filtered request a modal LoadingDialog is used instead.
 */
package com.ixrozo.android.recharge.inquiry.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hide
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showErrorPanel
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.order.common.widget.metaheader.OrderMetaHeaderCustomView
import com.ixrozo.android.order.common.widget.orderitems.OrderItemsCustomView
import com.ixrozo.android.recharge.shared.InquiryViewModel
import com.ixrozo.android.recharge.util.setupToolbar
import lib.core.base.navigation.RechargeViewModel
import app.feature.shared.order.billing.presentation.model.BillingDetail as InvoiceDetailRequest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class InquiryActivity : AppCompatActivity() {

    /**
     * viewModel() ties the instance to this activity's lifecycle, while inject() lazily resolves a
     * RechargeViewModel from Koin.
     */
    private val inquiryViewModel: InquiryViewModel by viewModel()
    private val pricelistViewModel: RechargeViewModel by inject()
    /**
     * Because this is lazy, the dialog is created on first use, after the activity exists.
     */
    private val loadingHelper: LoadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inquiry)
        setupToolbar()
    }

    /**
     * Every onStart calls fetchInquiry, so coming back to this screen calls loadInquiry again and
     * adds another observer on whatever it returns.
     */
    override fun onStart() {
        super.onStart()
        fetchInquiry()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun fetchInquiry() {
        // orEmpty turns missing extras into empty strings, so loadInquiry never receives null.
        inquiryViewModel.loadInquiry(
            intent?.getStringExtra("INQUIRY_ID").orEmpty(),
            intent?.getStringExtra("CATEGORY_CODE").orEmpty(),
            intent?.getStringExtra("TYPE_CODE").orEmpty(),
            intent?.getStringExtra("OPERATOR_CODE").orEmpty()
        ).observe(this, Observer { result ->
            when (result) {
                is Resource.Loading -> {
                    val container = findViewById<FrameLayout>(R.id.containerInquiry)
                    // Loading carries a flag: true puts the default detail loading layout into the
                    // container, and false removes it.
                    if (result.isLoading) {
                        container.showLoading(R.layout.layout_loading_default_detail)
                    } else {
                        container.hideLoading()
                    }
                }
                is Resource.Success -> {
                    val data = result.data
                    findViewById<OrderItemsCustomView>(R.id.viewOrderItems).bindOrderDetailMeta(result.data.items)
                    findViewById<OrderMetaHeaderCustomView>(R.id.viewOrderMetaHeader).apply {
                        setMetaHeaderData(data.headerData, data.metaItems)
                        // The invoice detail click is built from the same header and meta items,
                        // wrapped in BillingDetail under the InvoiceDetailRequest alias.
                        setTextInvoiceDetailClick(
                            pricelistViewModel.createInvoiceDetailClick(
                                this@InquiryActivity,
                                InvoiceDetailRequest(data.headerData, data.metaItems)
                            )
                        )
                    }
                    // setOnClickListener replaces any earlier listener, so the button always uses
                    // the data from the latest Success.
                    findViewById<Button>(R.id.buttonContinue).setOnClickListener {
                        // Each click calls loadInquiryWithFilters and observes what it returns,
                        // with this activity as the lifecycle owner.
                        inquiryViewModel.loadInquiryWithFilters(
                            data.categoryCode,
                            data.typeCode,
                            data.itemFilters.takeIf { it.isEmpty().not() },
                            data.metaFilters.takeIf { it.isEmpty().not() }
                        ).observe(this@InquiryActivity, Observer {
                            it?.run {
                                when (it) {
                                    is Resource.Loading -> loadingHelper.setLoading(it.isLoading)
                                    is Resource.Success -> startActivity(pricelistViewModel.createCheckIntent(this@InquiryActivity, it.data))
                                    is Resource.Failure -> this@InquiryActivity.handleError(it.error)
                                }
                            }
                        })
                    }
                }
                is Resource.Failure -> {
                    // The error is handled first, and then the container shows an error panel. Its
                    // retry calls hide() on that same container and then runs fetchInquiry again.
                    handleError(result.error)
                    findViewById<FrameLayout>(R.id.containerInquiry).run {
                        showErrorPanel {
                            onRetry {
                                this@run.hide()
                                fetchInquiry()
                            }
                        }
                    }
                }
            }
        })
    }

    companion object Launcher {
        /**
         * The four extras written here are the ones fetchInquiry reads back with orEmpty.
         */
        fun createIntent(
            context: Context,
            inquiryId: String,
            categoryCode: String,
            typeCode: String,
            operatorCode: String
        ) = Intent(context, InquiryActivity::class.java).also {
            it.putExtra("INQUIRY_ID", inquiryId)
            it.putExtra("CATEGORY_CODE", categoryCode)
            it.putExtra("TYPE_CODE", typeCode)
            it.putExtra("OPERATOR_CODE", operatorCode)
        }
    }
}
