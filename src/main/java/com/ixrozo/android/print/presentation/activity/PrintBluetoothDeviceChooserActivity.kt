/*
 * Opens the screen where a Bluetooth printer is chosen for an order. The companion factory puts
 * the order id into the intent, onCreate passes it to a single fragment added under a fixed tag,
 * and the toolbar menu offers an instruction dialog.
 */
package com.ixrozo.android.print.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.core.main.print.presentation.fragment.PrintBluetoothFragment
import app.core.main.widget.dialog.instruction.BluetoothInstructionDialogs
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity2

class PrintBluetoothDeviceChooserActivity : com.ixrozo.android.base.presentation.BaseActivity2() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_bluetooth)

        val fm = supportFragmentManager
        // This is skipped when the fragment manager already holds the tagged fragment, as after a
        // configuration change, so the screen never stacks two copies.
        if (fm.findFragmentByTag("PrintBluetooth") == null) {
            val tx = fm.beginTransaction()
            val orderId = intent.getStringExtra(ORDER_ID);
            tx.add(
                R.id.parent_layout,
                PrintBluetoothFragment.factory.create(orderId),
                "PrintBluetooth"
            )
            tx.commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_print_bluetooth, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {

            R.id.action_print_bluetooth_instruction -> {
                // A new instruction dialog is built on every tap, and returning true consumes the
                // event.
                BluetoothInstructionDialogs.instance.create(this).show()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }

    override fun getScreenName(): String {
        return "PrintBluetoothDeviceChooserActivity"
    }



    companion object {
        private const val ORDER_ID = "ORDER_ID"

        fun createIntent(context: Context, orderId: String): Intent {
            val intent = Intent(context, PrintBluetoothDeviceChooserActivity::class.java)
            // The key must match the one onCreate reads, or the fragment receives a null order id.
            intent.putExtra(PrintBluetoothDeviceChooserActivity.ORDER_ID, orderId)
            return intent
        }
    }
}
