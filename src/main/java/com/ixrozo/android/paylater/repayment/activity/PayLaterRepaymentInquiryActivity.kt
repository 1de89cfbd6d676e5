/*
 * Shows the result of a repayment inquiry. createIntent packs the product type, plan code,
 * customer number and RepaymentEntity into extras. onCreate unpacks them into a
 * RepaymentInquiryFragment added over the content view. Both the QR scanner and the repayment
 * activity open this screen.
 */
package com.ixrozo.android.paylater.repayment.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.paylater.repay.fragment.RepaymentInquiryFragment
import com.ixrozo.android.paylater.repay.model.RepaymentEntity
import com.ixrozo.android.recharge.util.setupToolbar

class PayLaterRepaymentInquiryActivity : AppCompatActivity() {

    companion object {
        fun createIntent(
            context: Context,
            customerNo: String,
            productType: String,
            planCode: String,
            entity: RepaymentEntity
        ) =
            Intent(context, PayLaterRepaymentInquiryActivity::class.java).apply {
                putExtra(PRODUCT_TYPE, productType)
                putExtra(PLAN_CODE, planCode)
                putExtra(CUSTOMER_NO, customerNo)
                // The entity travels as a Parcelable extra and is read back with
                // getParcelableExtra in onCreate.
                putExtra(ENTITY, entity)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setupToolbar()

        val fragmentManager = supportFragmentManager

        val fragmentInquiryTag = "PayLaterRepaymentInquiryFragment"
        // A fragment restored after recreation keeps its own state, so a new one is built only on
        // first creation.
        if (fragmentManager.findFragmentByTag(fragmentInquiryTag) == null) {
            val transaction = fragmentManager.beginTransaction()

            val fragmentInquiry = RepaymentInquiryFragment.newInstance(
                productType = intent.getStringExtra(PRODUCT_TYPE),
                planCode = intent.getStringExtra(PLAN_CODE),
                customerNo = intent.getStringExtra(CUSTOMER_NO),
                entity = intent.getParcelableExtra(ENTITY)
            )
            // The fragment is added without a back stack entry, so back finishes the activity
            // directly.
            transaction.add(android.R.id.content, fragmentInquiry, fragmentInquiryTag)

            transaction.commit()
        }
    }

    /**
     * The toolbar up arrow is routed to back, which closes this screen.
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

}
