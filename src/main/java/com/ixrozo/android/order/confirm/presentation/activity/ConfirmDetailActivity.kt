package com.ixrozo.android.order.confirm.presentation.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity2
import com.ixrozo.android.order.detail.presentation.activity.OrderDetailActivity
import com.ixrozo.android.recharge.util.setupToolbar
import shared.core.app.order.confirm.presentation.fragment.ConfirmDetailPresenter

/**
 * The screen after an order is set to be paid by a way that the agent completes elsewhere: it
 * shows what its subclass's [createPresenter] makes for the order; back goes on to the order.
 */
abstract class ConfirmDetailActivity : BaseActivity2() {

    abstract fun createPresenter(orderId: String): ConfirmDetailPresenter

    private val orderId: String get() = intent.getStringExtra(ORDER_ID)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_detail)
        setupToolbar()
        if (supportFragmentManager.findFragmentByTag(TAG) == null) {
            supportFragmentManager.beginTransaction().add(R.id.parent_layout, createPresenter(orderId), TAG).commit()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(OrderDetailActivity.newIntent(this, orderId))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        onBackPressed()
        return true
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val TAG = "ConfirmDetail"

        fun putOrderId(intent: Intent, orderId: String) {
            intent.putExtra(ORDER_ID, orderId)
        }
    }
}
