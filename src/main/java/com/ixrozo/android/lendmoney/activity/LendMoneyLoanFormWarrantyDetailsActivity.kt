/*
 * Runs a collateral-details form for one tenor, with up to two fragment pages under a page
 * indicator. onCreate sets up the indicator from the collateral type name in the intent, then
 * calls loadWarrantyOptions, whose result picks the first page through showPage. Back presses,
 * from the system key or the toolbar home button, go to handleBack. handleBack posts an update
 * through the shared LoanFormViewModel and calls stepBack only on success, which moves to page 0
 * or closes the screen. The tenor id and collateral type are read from the intent again wherever
 * they are needed.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.feature.lendmoney.loanform.LoanFormViewModel
import app.feature.core.lendmoney.fragment.LendMoneyLoanFormTypeDetailWarrantyFragment
import app.feature.core.lendmoney.fragment.LendMoneyLoanFormYearDetailWarrantyFragment
import app.feature.core.lendmoney.model.LoanWarrantyDetails
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.recharge.util.ToolbarHelper
import kotlinx.android.synthetic.main.activity_lend_money_loan_form_with_progress.container
import kotlinx.android.synthetic.main.activity_lend_money_loan_form_with_progress.view_progress as indicator
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LendMoneyLoanFormWarrantyDetailsActivity : AppCompatActivity() {
    companion object {
        /**
         * The extra keys are private, so the intent must come from createIntent, which always sets
         * both. Later methods pass the tenor id on as a non-null String.
         */
        private const val KEY_TENOR_ID = "TENOR_ID"
        private const val KEY_COLLATERAL_TYPE_NAME = "COLLATERAL_TYPE_NAME"

        fun createIntent(context: Context, tenorId: String, collateralTypeName: String): Intent {
            val intent = Intent(context, LendMoneyLoanFormWarrantyDetailsActivity::class.java)
            intent.putExtra(KEY_TENOR_ID, tenorId)
            intent.putExtra(KEY_COLLATERAL_TYPE_NAME, collateralTypeName)
            return intent
        }
    }

    // Resolved lazily from the dependency container, scoped to this activity
    private val viewModel: LoanFormViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Mode NONE does no locking; every access here comes from lifecycle, back-press or
        // LiveData observer callbacks on the main thread.
        getViewModel(clazz = LoanFormViewModel::class)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_lend_money_loan_form_with_progress)
        super.onCreate(savedInstanceState)
        ToolbarHelper.setupToolbar(this)
        val collateralTypeName = intent.getStringExtra(KEY_COLLATERAL_TYPE_NAME)
        // The two-step indicator is shown only for BPKB collateral
        when (collateralTypeName) {
            "BPKB Mobil",
            "BPKB Motor" -> {
                // Example: "BPKB Mobil" shows two steps. Any other name, including a missing
                // extra, hides the indicator with INVISIBLE rather than GONE, so it keeps its
                // space. Its currentPosition still drives the back handling.
                indicator.count = 2
            }
            else -> {
                indicator.visibility = View.INVISIBLE
            }
        }
        val tenorId = intent.getStringExtra(KEY_TENOR_ID)
        loadWarrantyOptions(tenorId)
    }

    /**
     * Maps the indicator position to the update sent before leaving the page. On page 0, every
     * type except "Sertifikat Rumah" calls submitHomeDetails, while "Sertifikat Rumah" finishes at
     * once. Page 1 calls submitVehicleDetails. Any other position does nothing, so that back press
     * is swallowed. Moving on waits for the request's Success.
     */
    private fun handleBack(page: Int, tenorId: String) {
        when (page) {
            0 -> {
                val collateralTypeName = intent.getStringExtra(KEY_COLLATERAL_TYPE_NAME)
                if (collateralTypeName != "Sertifikat Rumah") {
                    submitHomeDetails(tenorId)
                } else {
                    finish()
                }
            }
            1 -> {
                submitVehicleDetails(tenorId)
            }
        }
    }

    /**
     * Runs after a successful update. From page 1 it returns to page 0, and showPage also moves
     * the indicator there. From page 0 it closes the activity, so leaving from page 1 takes two
     * back presses, each waiting for its own update.
     */
    private fun stepBack() {
        if (indicator.currentPosition != 0) {
            showPage(0)
        } else {
            finish()
        }
    }

    /**
     * Moves the indicator, then puts the page's fragment into the container with replace. Each
     * fragment is tagged with its class name plus the page number; for example, page 1 for "BPKB
     * Motor" is tagged "LendMoneyLoanFormYearDetailWarrantyFragment1". If a fragment with that tag
     * is already in the manager, nothing is committed. Page numbers other than 0 and 1 only move
     * the indicator.
     */
    private fun showPage(page: Int) {
        indicator.setCurrentPage(page)
        when (page) {
            0 -> {
                val tag = "LendMoneyLoanFormTypeDetailWarrantyFragment$page"
                val fragment = supportFragmentManager.findFragmentByTag(tag)

                if (fragment == null) {
                    val transaction = supportFragmentManager.beginTransaction()
                    val tenorId = intent.getStringExtra(KEY_TENOR_ID)
                    val collateralTypeName = intent.getStringExtra(KEY_COLLATERAL_TYPE_NAME)
                    transaction.replace(
                        R.id.container,
                        LendMoneyLoanFormTypeDetailWarrantyFragment.newInstance(page, tenorId, collateralTypeName),
                        tag
                    )
                    transaction.commit()
                }
            }
            1 -> {
                val collateralTypeName = intent.getStringExtra(KEY_COLLATERAL_TYPE_NAME)
                // "Sertifikat Rumah" uses the type-detail fragment on both pages; every other type
                // uses the year-detail fragment on page 1. The page number in the tag keeps the
                // two type-detail tags apart.
                if (collateralTypeName != "Sertifikat Rumah") {
                    val tag = "LendMoneyLoanFormYearDetailWarrantyFragment$page"
                    val fragment = supportFragmentManager.findFragmentByTag(tag)

                    if (fragment == null) {
                        val transaction = supportFragmentManager.beginTransaction()
                        val tenorId = intent.getStringExtra(KEY_TENOR_ID)
                        val collateralTypeName = intent.getStringExtra(KEY_COLLATERAL_TYPE_NAME)
                        transaction.replace(
                            R.id.container,
                            LendMoneyLoanFormYearDetailWarrantyFragment.newInstance(page, tenorId, collateralTypeName),
                            tag
                        )
                        transaction.commit()
                    }
                } else {
                    val tag = "LendMoneyLoanFormTypeDetailWarrantyFragment$page"
                    val fragment = supportFragmentManager.findFragmentByTag(tag)

                    if (fragment == null) {
                        val transaction = supportFragmentManager.beginTransaction()
                        val tenorId = intent.getStringExtra(KEY_TENOR_ID)
                        val collateralTypeName = intent.getStringExtra(KEY_COLLATERAL_TYPE_NAME)
                        transaction.replace(
                            R.id.container,
                            LendMoneyLoanFormTypeDetailWarrantyFragment.newInstance(page, tenorId, collateralTypeName),
                            tag
                        )
                        transaction.commit()
                    }
                }
            }
        }
    }

    /**
     * Sends updateWarrantyType with an empty string for the tenor and observes the returned
     * LiveData with this activity as owner. While Loading, a loading layout covers the container.
     * Success calls stepBack. Failure removes the loading layout and passes the error to
     * ErrorHandler, leaving the user on the same page.
     */
    private fun submitHomeDetails(tenorId: String) {
        val requester = viewModel.updateWarrantyType(tenorId, "")
        requester.observe(
            this,
            object : Observer<Resource<Unit>> {
                override fun onChanged(resource: Resource<Unit>?) {
                    if (resource != null) {
                        when (resource) {
                            is Resource.Loading -> {
                                container.showLoading(R.layout.layout_loading_default_list)
                            }
                            is Resource.Success -> {
                                resource.data
                                stepBack()
                            }
                            is Resource.Failure -> {
                                container.hideLoading()
                                ErrorHandler.handle(this@LendMoneyLoanFormWarrantyDetailsActivity, resource.error)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Follows the same flow as submitHomeDetails, but sends updateWarrantyYear with null and
     * removes the loading layout on Success before calling stepBack.
     */
    private fun submitVehicleDetails(tenorId: String) {
        val requester = viewModel.updateWarrantyYear(tenorId, null)
        requester.observe(
            this,
            object : Observer<Resource<Unit>> {
                override fun onChanged(resource: Resource<Unit>?) {
                    if (resource != null) {
                        when (resource) {
                            is Resource.Loading -> {
                                container.showLoading(R.layout.layout_loading_default_list)
                            }
                            is Resource.Success -> {
                                resource.data
                                container.hideLoading()
                                stepBack()
                            }
                            is Resource.Failure -> {
                                container.hideLoading()
                                ErrorHandler.handle(this@LendMoneyLoanFormWarrantyDetailsActivity, resource.error)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Fetches the stored warranty details for the tenor and, once they arrive, picks the starting
     * page from them.
     */
    fun loadWarrantyOptions(tenorId: String) {
        val requester = viewModel.getWarrantyDetails(tenorId)
        requester.observe(
            this,
            object : Observer<Resource<LoanWarrantyDetails>> {
                override fun onChanged(resource: Resource<LoanWarrantyDetails>?) {
                    if (resource != null) {
                        when (resource) {
                            is Resource.Loading -> {
                                container.showLoading(R.layout.layout_loading_default_list)
                            }
                            is Resource.Success -> {
                                container.hideLoading()
                                val data = resource.data
                                val collateralTypeName = intent.getStringExtra(KEY_COLLATERAL_TYPE_NAME)
                                // For any type other than "Sertifikat Rumah": a blank
                                // houseCertificate opens page 0, and a filled houseCertificate
                                // with a blank vehicleRegistration opens page 1. When both are
                                // filled, no page fragment is placed. "Sertifikat Rumah" always
                                // opens page 0.
                                if (collateralTypeName != "Sertifikat Rumah") {
                                    if (data.houseCertificate.isBlank()) {
                                        showPage(0)
                                    } else if (data.vehicleRegistration.isBlank()) {
                                        showPage(1)
                                    }
                                } else {
                                    showPage(0)
                                }
                            }
                            is Resource.Failure -> {
                                container.hideLoading()
                                ErrorHandler.handle(this@LendMoneyLoanFormWarrantyDetailsActivity, resource.error)
                            }
                        }
                    }
                }
            }
        )
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Routing the toolbar home button through onBackPressed gives it the same
        // submit-then-navigate path as the system back key.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only through handleBack or
        // stepBack. The indicator position stands for the current page even while the indicator is
        // invisible.
        val page = indicator.currentPosition
        val tenorId = intent.getStringExtra(KEY_TENOR_ID)
        handleBack(page, tenorId)
    }
}
