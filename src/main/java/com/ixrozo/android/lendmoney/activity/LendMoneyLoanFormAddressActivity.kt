/*
 * Runs the address steps of the loan form for the tenor id carried by the launch intent.
 * LoanFormViewModel supplies the saved form status, and the activity shows the page for the first
 * blank address level in one container while marking that page on the CustomProgress bar. Pages 0
 * to 3 use AddressSelectionFragment with a level index and the value chosen on the level above,
 * and page 4 uses AddressStreetFragment. A back press calls the view model's goBack and then
 * reloads the status, so the page that appears next comes from the returned data rather than from
 * a local back stack.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.feature.common.ui.BackConfirmDialog
import app.feature.lendmoney.loanform.LoanFormViewModel
import app.feature.lendmoney.loanform.fragment.AddressSelectionFragment
import app.feature.lendmoney.loanform.fragment.AddressStreetFragment
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.widget.CustomProgress
import org.koin.androidx.viewmodel.ext.android.viewModel

class LendMoneyLoanFormAddressActivity : AppCompatActivity() {
    private val viewModel: LoanFormViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_lend_money_loan_form_with_progress)
        super.onCreate(savedInstanceState)
        ToolbarHelper.setup(this)

        // Every view model call and fragment on this screen is keyed by this id, which
        // createIntent stores under TENOR_ID.
        val tenorId = intent.getStringExtra("TENOR_ID")
        loadFormProgress(tenorId)
    }

    override fun onOptionsItemSelected(
        item: MenuItem?
    ) = if (item?.itemId == android.R.id.home) {
        onBackPressed()
        true
    } else super.onOptionsItemSelected(item)

    override fun onBackPressed() {
        // showPageFragment sets this widget's position, so it tells which page is on screen when
        // back is pressed.
        val progressPage = findViewById<CustomProgress>(R.id.view_progress).currentPosition

        // Page 4 is the street form
        if (progressPage == 4) BackConfirmDialog.show(this)

        val tenorId = intent.getStringExtra("TENOR_ID")

        // The default back handling is never called here, so the activity closes only when
        // handleBackNavigation finishes it.
        if (tenorId != null) handleBackNavigation(
            findViewById<CustomProgress>(R.id.view_progress).currentPosition,
            tenorId
        )
    }

    /**
     * Observes goBack with this activity as lifecycle owner. On success it reads the progress bar
     * again: at page 0 the activity finishes, and at any other page it reloads the form status,
     * which picks the page to show. For example, back on page 2 calls goBack(2, id), and if the
     * reloaded status then has a blank city, page 1 is shown. A failure goes to ErrorHandler and
     * leaves the page as it is.
     */
    private fun handleBackNavigation(progressPage: Int, tenorId: String) {
        viewModel.goBack(progressPage, tenorId).observe(this, Observer { result ->
            result?.let {
                when (it) {
                    is Resource.Loading -> it.data
                    is Resource.Success -> {
                        val data = it.data
                        if (findViewById<CustomProgress>(R.id.view_progress).currentPosition != 0) loadFormProgress(
                            tenorId
                        )
                        else finish()
                    }
                    is Resource.Failure -> {
                        ErrorHandler.handle(this, it.error)
                    }
                }
            }
        })
    }

    /**
     * Each call observes a new status LiveData. The earliest blank level wins, and the fragment
     * receives the value of the level above it. For example, with province and city filled but
     * district blank, page 2 opens with data.city, and with all four filled, page 4 opens with
     * data.village.
     */
    fun loadFormProgress(tenorId: String) {
        viewModel.getLoanFormStatus(tenorId).observe(this, Observer { result ->
            result?.let {
                when (it) {
                    is Resource.Loading -> it.data
                    is Resource.Success -> {
                        val data = it.data

                        // Open the first address level that is still blank
                        when {
                            data.province.isBlank() -> 0.showPageFragment("")
                            data.city.isBlank() -> 1.showPageFragment(data.province)
                            data.district.isBlank() -> 2.showPageFragment(data.city)
                            data.village.isBlank() -> 3.showPageFragment(data.district)
                            else -> 4.showPageFragment(data.village)
                        }
                    }
                    is Resource.Failure -> {
                        ErrorHandler.handle(this, it.error)
                    }
                }
            }
        })
    }

    // Pages 0 to 3 select an address level, page 4 is the street form
    private fun Int.showPageFragment(
        data: String
    ) {
        // The progress position is updated before the tag check, so it changes even when the
        // fragment for this page is already attached.
        findViewById<CustomProgress>(R.id.view_progress).setCurrentPage(this)

        when (this) {
            0, 1, 2, 3 -> {
                supportFragmentManager.run {
                    // Each selection level has its own tag. Reloading the same level keeps the
                    // attached fragment and its state, and a different level replaces it.
                    val tag = "LendMoneyAddressSelectionFragment${this@showPageFragment}"

                    if (findFragmentByTag(tag) == null) {
                        beginTransaction().run {
                            replace(
                                R.id.container,
                                AddressSelectionFragment.newInstance(
                                    this@showPageFragment,
                                    intent.getStringExtra("TENOR_ID"),
                                    data
                                ),
                                tag
                            )
                            commit()
                        }
                    }
                }
            }
            4 -> {
                supportFragmentManager.run {
                    // The street form has one fixed tag, so repeated loads that end on page 4
                    // leave the current fragment in place.
                    val tag = "LendMoneyLoanFormAddressStreetFragment"

                    if (findFragmentByTag(tag) == null) {
                        beginTransaction().run {
                            replace(
                                R.id.container,
                                AddressStreetFragment.newInstance(
                                    this@showPageFragment,
                                    intent.getStringExtra("TENOR_ID"),
                                    data
                                ),
                                tag
                            )
                            commit()
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    companion object {
        fun createIntent(
            context: Context,
            tenorId: String
        ): Intent {
            // The launch intent carries the tenor id that onCreate, the back handling and every
            // fragment read back.
            return Intent(context, LendMoneyLoanFormAddressActivity::class.java).apply {
                putExtra("TENOR_ID", tenorId)
            }
        }
    }
}
