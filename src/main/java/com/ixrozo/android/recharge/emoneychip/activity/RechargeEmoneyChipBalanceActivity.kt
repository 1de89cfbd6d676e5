/*
 * Shows a chip card balance receipt built only from intent extras that newIntent puts in: balance,
 * expiry text and recharge number. onCreate fills the receipt card's total with the balance. It
 * gives the meta header one expiry row and puts a single card entry into the list the card's
 * adapter displays. The adapter wraps the activity's own items list, so the list is filled first
 * and then notifyDataSetChanged is called.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.firstMatch
import com.ixrozo.android.base.presentation.formatDate
import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.android.order.common.widget.metaheader.OrderMetaHeaderCustomView
import com.ixrozo.android.recharge.chipbalance.adapter.ChipBalanceAdapter
import com.ixrozo.android.recharge.chipbalance.item.ChipBalanceItem
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.design.atom.card.OrderItemsCardCustomView
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem

class RechargeEmoneyChipBalanceActivity : AppCompatActivity() {

    /**
     * The adapter is built on this same list instance, so changes here show up after the adapter
     * is notified.
     */
    private val items: MutableList<MetaItem> by lazy { mutableListOf<MetaItem>() }
    private val adapter by lazy { ChipBalanceAdapter(items) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_emoney_chip_balance)

        setupToolbar()

        // Defaults to 0.0 when the extra is absent.
        val cardBalance = intent.getDoubleExtra("CARD_BALANCE", 0.0)
        val expiryDate = intent.getStringExtra("EXPIRY_DATE")

        // The adapter is attached first; the label and total are then set on the same view.
        findViewById<OrderItemsCardCustomView>(R.id.oicc_chip_balance_receipt)
            .setAdapterAndDecorations(adapter)

        findViewById<OrderItemsCardCustomView>(R.id.oicc_chip_balance_receipt)
            .setLabelTotalText(getString(R.string.label_balance_remaining).toUpperCase())

        findViewById<OrderItemsCardCustomView>(R.id.oicc_chip_balance_receipt)
            .setTotalOrderText(cardBalance)

        findViewById<OrderMetaHeaderCustomView>(R.id.omh_chip_balance_receipt).setMetaHeaderData(
            listOf(
                MetaHeaderItem(
                    label = "Masa Berlaku",
                    info = expiryDate.firstMatch("([a-zA-Z]{3} [\\d]{1,2}, [\\d]{4})")
                        .formatDate(this, "MMM dd, yyyy"),
                    type = "text"
                )
            ),
            null)

        // Clearing first leaves exactly one card entry in the list.
        items.clear()
        items.addAll(
            listOf(
                ChipBalanceItem(
                    cardName = "Tapcash BNI",
                    subscriptionNumber = intent.getStringExtra("RECHARGE_NO"),
                    cardThumbnailUrl = null,
                    cardThumbnailDrawableResId = R.drawable.ic_cashback_monthly_color
                )
            ))
        // Needed because the items changed after the adapter was attached.
        adapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * The extra keys must match those read in onCreate; rechargeNo may be null and is shown as
         * the card's subscription number.
         */
        fun newIntent(context: Context, cardBalance: Double, expiryDate: String, rechargeNo: String?): Intent {
            return Intent(context, RechargeEmoneyChipBalanceActivity::class.java)
                .apply {
                    putExtra("CARD_BALANCE", cardBalance)
                    putExtra("EXPIRY_DATE", expiryDate)
                    putExtra("RECHARGE_NO", rechargeNo)
                }
        }
    }
}
