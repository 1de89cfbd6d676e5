/*
 * Hosts the confirmation step for printing an order over Bluetooth. A caller builds the launch
 * intent through the companion factory, and onCreate reads the order id, device address and sell
 * price back out of its extras and hands them to one fragment in the parent layout. The close menu
 * item and the back button both end the activity by the same route.
 */
package com.ixrozo.android.print.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.core.main.print.presentation.fragment.PrintBluetoothConfirmFragment
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity2

class PrintBluetoothConfirmActivity : BaseActivity2() {

    /**
     * Both the back button and the close menu item call this one exit, so they leave the screen
     * the same way.
     */
    private fun closeScreen() {
        this.finish()
    }

    override fun onBackPressed() {
        closeScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_bluetooth_confirm_display)

        val title = getString(R.string.label_confirm_invoice_display)

        initToolbar(title, false)

        val fm = supportFragmentManager
        // The tag lookup stops a fragment that the fragment manager restored after recreation from
        // being added a second time. Only a fresh start creates the fragment.
        if (fm.findFragmentByTag("PrintBluetoothConfirmFragment") == null) {
            val trx = fm.beginTransaction()

            val orderId = intent.getStringExtra(ORDER_ID)
            val deviceAddress = intent.getStringExtra(DEVICE_ADDRESS)
            // A missing price extra reads as 0.0 rather than failing.
            val sellPrice = intent.getDoubleExtra(SELL_PRICE, 0.0)

            trx.add(
                R.id.parent_layout,
                PrintBluetoothConfirmFragment.factory.create(orderId, deviceAddress, sellPrice),
                "PrintBluetoothConfirmFragment"
            )
            trx.commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_print_bluetooth_confirm, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Any other item, including a null item, falls through to the base class handling.
        when (item?.itemId) {
            R.id.action_close_page -> {
                closeScreen()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getScreenName(): String {
        return "PrintBluetoothConfirmActivity"
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val DEVICE_ADDRESS = "DEVICE_ADDRESS"
        private const val SELL_PRICE = "SELL_PRICE"

        fun createIntent(
            context: Context,
            orderId: String,
            deviceAddress: String,
            sellPrice: Double
        ): Intent {
            val intent = Intent(context, PrintBluetoothConfirmActivity::class.java)
            intent.putExtra(ORDER_ID, orderId)
            intent.putExtra(DEVICE_ADDRESS, deviceAddress)
            intent.putExtra(SELL_PRICE, sellPrice)
            return intent
        }

    }
}
