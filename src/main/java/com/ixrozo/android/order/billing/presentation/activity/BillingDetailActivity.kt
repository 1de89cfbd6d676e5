/*
 * Shows a billing detail that arrives as a Parcelable extra by passing it to a fragment in
 * parent_layout. createIntent packs the BillingDetail into a Bundle and merges it into the
 * intent's extras. onCreate reads it back under the same key only when no fragment tagged
 * "OrderBillingDetail" exists yet.
 */
package com.ixrozo.android.order.billing.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.feature.shared.order.billing.presentation.fragment.BillingDetailFragment
import app.feature.shared.order.billing.presentation.model.BillingDetail
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity2

class BillingDetailActivity : BaseActivity2() {

    companion object IntentFactory {

        fun createIntent(context: Context, orderBillingDetailBilling: BillingDetail) =
                Bundle().run {
                    Intent(context, BillingDetailActivity::class.java).apply {
                        putParcelable("ORDER_BILLING_DETAIL", orderBillingDetailBilling)
                        putExtras(this@run)
                    }
                }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_detail)
        supportFragmentManager.also { fm ->
            fm.findFragmentByTag("OrderBillingDetail") ?: run {
                fm.beginTransaction().apply {
                    // The extra must be present, because the value is assigned to a non-null type
                    // and a missing one throws here. On recreation this line is skipped, since the
                    // restored fragment already holds its data.
                    val orderBillingDetailBilling: BillingDetail = intent.getParcelableExtra("ORDER_BILLING_DETAIL")
                    add(
                            R.id.parent_layout,
                            BillingDetailFragment.newInstance(orderBillingDetailBilling),
                            "OrderBillingDetail"
                    )
                    commit()
                }
            }
        }
    }

    override fun getScreenName(): String {
        return "BillingDetailActivity"
    }
}
