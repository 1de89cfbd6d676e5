/*
 * Shows the loan landing screen: a list of loan entries from TermsViewModel drawn as inflated
 * rows, plus an apply button that opens LoanTenorAndNominalActivity. onCreate sets the layout,
 * action bar and button. onStart then calls observeLoanList, which subscribes to getLandingItems()
 * and turns each Resource state into a loading overlay on fl_main, rows in ll_container, or a
 * handleError call. The action bar's up arrow goes through onOptionsItemSelected to onBackPressed.
 */
package com.ixrozo.android.loan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoading as hideLoadingState
import com.ixrozo.android.arch.extension.showLoading as showLoadingState
import com.bumptech.glide.Glide
import core.feature.loan.presentation.TermsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.base.feature.loan.model.LoanLandingItem

class LoanLandingActivity : AppCompatActivity() {
    // Resolved from the DI container with this activity as the view model owner
    private val viewModel: TermsViewModel by viewModel()

    /**
     * Callers get the launch intent from here instead of naming the class, and the intent carries
     * no extras.
     */
    companion object Navigator {
        fun createIntent(context: Context): Intent {
            return Intent(context, LoanLandingActivity::class.java)
        }
    }


    private fun observeLoanList() {
        // The observer is registered with this activity as lifecycle owner, so updates follow the
        // screen's lifecycle.
        return viewModel.getLandingItems().observe(this, Observer<Resource<List<LoanLandingItem>>> { resource ->
            when (resource) {
                is Resource.Loading -> {
                    // Loading carries a flag: true puts the list loading layout over fl_main, and
                    // false removes it.
                    if (resource.isLoading) {
                        findViewById<FrameLayout>(R.id.fl_main)
                            .showLoadingState(R.layout.layout_loading_default_list)
                    } else {
                        findViewById<FrameLayout>(R.id.fl_main).hideLoadingState()
                    }
                }

                is Resource.Success -> {
                    val tenors = resource.data
                    // Old rows are removed first, so each Success replaces the list instead of
                    // adding to it; for example, two deliveries of three items leave three rows,
                    // not six.
                    findViewById<LinearLayout>(R.id.ll_container).removeAllViews()
                    // Each item gets its own row inflated from item_loan_landing, and map is used
                    // only for its side effects.
                    tenors.map { tenor ->
                        val inflater = layoutInflater.inflate(R.layout.item_loan_landing, null)
                        val logo = inflater.findViewById<ImageView>(R.id.iv_logo)
                        inflater.findViewById<TextView>(R.id.tv_title)
                            .apply { text = tenor.title }
                        inflater.findViewById<TextView>(R.id.tv_content)
                            .apply { text = tenor.content }
                        // Glide loads the logo URL in the background, tied to this activity.
                        Glide.with(this@LoanLandingActivity).load(tenor.logoUrl)
                            .into(logo)
                        findViewById<LinearLayout>(R.id.ll_container).addView(inflater)
                    }
                }
                is Resource.Failure -> {
                    handleError(resource.error)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_landing)
        supportActionBar?.setTitle(getString(R.string.label_loan_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The apply button starts the tenor and nominal step on top of this screen.
        findViewById<TextView>(R.id.tv_apply)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(LoanTenorAndNominalActivity.builder.createIntent(this@LoanLandingActivity))
            }
        })

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the home/up item is handled here; it acts like the back button and returns true to
        // mark the event consumed.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Subscribing in onStart rather than onCreate means this call runs again each time the
        // screen becomes visible.
        observeLoanList()
    }

}
