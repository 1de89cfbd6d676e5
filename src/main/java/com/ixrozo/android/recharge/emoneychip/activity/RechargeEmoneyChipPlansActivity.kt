/*
 * Lists the e-money chip plans for the product code passed in the intent and lets the user buy
 * one. onStart calls loadPlans, which shows progress through the adapter's state. On success,
 * bindPlans refills the list that the adapter shares and sets a click action on each plan. A tap
 * runs purchasePlan, which reads the same intent extras, shows the loading dialog and, on success,
 * goes home with the returned message. The extras must be set with the keys that createIntent
 * writes.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.bumptech.glide.Glide
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import core.common.base.navigation.ViewModelFactory
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.showError
import com.ixrozo.android.arch.error.showMessage
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.android.recharge.RechargeService
import com.ixrozo.android.recharge.plan.adapter.PlanAdapter
import com.ixrozo.android.recharge.plan.item.PlanItem
import com.ixrozo.android.recharge.plan.model.PlansDto
import com.ixrozo.android.recharge.util.setToolbarTitle
import com.ixrozo.common.error.http.ValidationError
import kotlinx.android.synthetic.main.activity_recharge_emoney_chip_plans.*
import lib.core.base.navigation.RechargeViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class RechargeEmoneyChipPlansActivity: AppCompatActivity() {

    companion object {
        /**
         * These keys are the ones read back in purchasePlan and loadPlans. rechargeNo may be null
         * and is passed to purchase unchanged.
         */
        fun createIntent(context: Context, productType: String, operatorCode: String, rechargeNo: String?) : Intent =
            Intent(context, RechargeEmoneyChipPlansActivity::class.java).apply {
                putExtra("PRODUCT_TYPE", productType)
                putExtra("PRODUCT_CODE", operatorCode)
                putExtra("RECHARGE_NO", rechargeNo)
            }
    }

    /**
     * This same list instance is handed to PlanAdapter, so bindPlans changes it in place and then
     * refreshes the adapter instead of building a new one.
     */
    private val planItems by lazy { mutableListOf<MetaItem>() }
    private val adapter by lazy { PlanAdapter(planItems) }
    /**
     * Only the purchase flow uses this dialog. Plan loading shows its progress through the
     * adapter's state instead.
     */
    private val stateView by lazy { LoadingDialog(this) }

    private val rechargeService: RechargeService by viewModel()

    private fun purchasePlan(planCode: String) {
        // Each tap starts a new purchase request with a new observer tied to this activity's
        // lifecycle.
        rechargeService.purchase(
            rechargeNo = intent.getStringExtra("RECHARGE_NO"),
            productType = intent.getStringExtra("PRODUCT_TYPE"),
            productCode = intent.getStringExtra("PRODUCT_CODE"),
            planCode = planCode
        ).observe(this) { res ->
            when (res) {
                is Resource.Loading -> stateView.setLoading(res.isLoading)
                is Resource.Success<String> -> navigateWithMessage(res.data)
                is Resource.Failure -> showError(
                    res.throwable,
                    { showValidationError(it) }
                )
            }
        }
    }

    private fun loadPlans() {
        // This runs from onStart, so plans reload each time the screen becomes visible again, and
        // each reload adds another observer.
        rechargeService.getPlans(
            productCode = intent.getStringExtra("PRODUCT_CODE")
        ).observe(this) { res ->
            when (res) {
                is Resource.Loading -> adapter.setState(if (res.isLoading) 1 else 0)
                is Resource.Success<PlansDto> -> bindPlans(res.data)
                is Resource.Failure -> showError(
                    res.throwable,
                    { showLoadError(it) }
                )
            }
        }
    }

    private fun navigateWithMessage(message: String) {
        // A new ViewModelFactory is built on each call to get the RechargeViewModel that creates
        // the home intent carrying the message.
        val viewModel = ViewModelFactory(application).create(RechargeViewModel::class.java)
        startActivity(viewModel.toHomeWithMessage(this, message))
    }

    private fun showValidationError(e: Throwable) {
        // Only validation errors on rechargeNo or planCode show their message, and other field
        // names are ignored. Errors that are not ValidationError fall back to showMessage with no
        // arguments.
        if (e is ValidationError) e.fields.forEach {
            when (it.fieldName) {
                "rechargeNo", "planCode" -> showMessage(message = it.message)
            }
        } else showMessage()
    }

    private fun showLoadError(e: Throwable) {
        // failed state with a retry action
        adapter.setState(2)
        // Retry calls loadPlans again, which registers one more observer.
        adapter.setRetry { loadPlans() }
    }

    private fun bindPlans(data: PlansDto) {
        with(data) {
            Glide.with(this@RechargeEmoneyChipPlansActivity).load(imageUrl)
                .into(imgLogo)
            // The list is cleared before filling so that a reload from onStart replaces the plans
            // instead of adding to them.
            planItems.clear()
            planItems.addAll(
                items.map {
                    // Each response item becomes a PlanItem whose click purchases that plan's
                    // code. A null status is shown as the fixed label.
                    PlanItem(
                        code = it.code,
                        name = it.name,
                        price = it.price,
                        sellingPrice = it.price,
                        status = it.status ?: "*GANGGUAN*",
                        available = it.available,
                        onClick = { planCode -> purchasePlan(planCode) }
                    )
                }
            )
            adapter.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_emoney_chip_plans)

        setToolbarTitle()

        // The ?. call skips all list setup if rvPlans is absent from the layout.
        rvPlans?.apply {
            with(LinearLayoutManager(context)) {
                layoutManager = this
                // The divider takes its orientation from the layout manager, which is vertical by
                // default.
                addItemDecoration(DividerItemDecoration(context, orientation))
            }
            // The qualified name picks the activity's lazy adapter rather than the RecyclerView's
            // own adapter property.
            adapter = this@RechargeEmoneyChipPlansActivity.adapter
        }
    }

    /**
     * The toolbar's up button acts like the back button. Any other item goes to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        loadPlans()
    }
}
