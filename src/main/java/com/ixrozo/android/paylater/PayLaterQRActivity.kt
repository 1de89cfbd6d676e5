/*
 * Handles scanned codes for two pay-later flows, chosen by the QR_MODE extra that createIntent
 * stores and returnScannedCode reads. Mode 1 sends the code to a withdrawal inquiry and mode 2 to
 * a repayment inquiry; any other mode only shows a general error. Each inquiry observes a Resource
 * stream from the view model. Loading drives the progress view, and success opens the matching
 * inquiry screen and finishes this one. Not-found and validation errors show a scan error, while
 * other errors restart the scanner and show a general error.
 */
package com.ixrozo.android.paylater

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showGeneralError
import com.ixrozo.android.paylater.repayment.activity.PayLaterRepaymentInquiryActivity
import com.ixrozo.android.paylater.withdrawal.activity.PayLaterWithdrawalInquiryActivity
import com.ixrozo.android.qr.activity.QRActivity
import com.ixrozo.common.error.http.HttpNotFoundError
import com.ixrozo.common.error.http.ValidationError
import shared.data.entity.order.model.request.RepaymentInquiryBody
import org.koin.androidx.viewmodel.ext.android.viewModel

class PayLaterQRActivity : QRActivity() {

    /**
     * The view model is resolved lazily through Koin on first access, so it is not built until a
     * code is handled.
     */
    private val viewModel: PayLaterViewModel by viewModel()

    companion object {
        // The mode must be 1 or 2 to start any request; productType and planCode are read only in
        // mode 2 and default to null.
        fun createIntent(
            context: Context,
            mode: Int,
            productType: String? = null,
            planCode: String? = null
        ) =
            Intent(context, PayLaterQRActivity::class.java).apply {
                putExtra("QR_MODE", mode)
                putExtra("PRODUCT_TYPE", productType)
                putExtra("PLAN_CODE", planCode)
            }
    }

    private fun submitPaymentRequest(barcode: String) {
        // Both extras must be present: if either is missing, the let chain is skipped and no
        // request is sent and no error is shown.
        this.intent?.getStringExtra("PRODUCT_TYPE")?.let { productType ->
            this.intent?.getStringExtra("PLAN_CODE")?.let { planCode ->
                val body = RepaymentInquiryBody(productType, planCode, barcodeString = barcode)
                // Observed with this activity as lifecycle owner, so results arrive only while it
                // is active.
                viewModel.getRepaymentInquiry(body).observe(this, Observer {
                    when (it) {
                        is Resource.Loading -> progressView.setLoading(it.isLoading)
                        is Resource.Success -> {
                            // The inquiry screen gets the product type and plan code from the
                            // request body, plus the returned data.
                            startActivity(
                                PayLaterRepaymentInquiryActivity.createIntent(
                                    this,
                                    "",
                                    body.productType,
                                    body.planCode,
                                    it.data
                                )
                            )
                            // Finishing removes the scanner, so pressing back on the next screen
                            // does not return to it.
                            finish()
                        }
                        is Resource.Failure -> handleError(it.throwable) { e ->
                            when (e) {
                                is HttpNotFoundError,
                                is ValidationError -> {
                                    // A not-found or validation response is treated as a bad
                                    // scanned code rather than a system failure.
                                    showScanError()
                                }
                                else -> {
                                    // The scanner is restarted before the general error is shown,
                                    // so the user can scan again.
                                    this.startScanner()
                                    this.showGeneralError()
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    private fun inquireWithdrawal(barcode: String) {
        viewModel.getWithdrawalInquiry(barcode).observe(this, Observer {
            when (it) {
                is Resource.Loading -> progressView.setLoading(it.isLoading)
                is Resource.Success -> it.data.transactionId?.let { transactionId ->
                    startActivity(
                        PayLaterWithdrawalInquiryActivity.create(
                            this,
                            transactionId,
                            it.data
                        )
                    )
                    finish()
                }
                is Resource.Failure -> handleError(it.throwable) { err ->
                    when (err) {
                        is HttpNotFoundError,
                        is ValidationError -> {
                            showScanError()
                        }
                        else -> {
                            this.startScanner()
                            this.showGeneralError()
                        }
                    }

                }
            }
        })
    }

    override fun returnScannedCode(barcode: String) {
        // A missing QR_MODE reads as 0 and a null intent gives null; both fall to the else branch.
        when(this.intent?.getIntExtra("QR_MODE", 0)) {
            1 -> inquireWithdrawal(barcode)
            2 -> submitPaymentRequest(barcode)
            else -> showGeneralError()
        }
    }
}
