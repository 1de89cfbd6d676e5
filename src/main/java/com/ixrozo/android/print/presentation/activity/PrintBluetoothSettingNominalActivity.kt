/*
 * Launches the step where the printed nominal is set for a Bluetooth print. The companion factory
 * puts four values into intent extras, and onCreate unpacks them into a single fragment attached
 * to the parent layout. This activity extends BaseActivity rather than BaseActivity2 and adds no
 * options menu.
 */
package com.ixrozo.android.print.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.main.print.presentation.fragment.PrintBluetoothSettingNominalFragment
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity

class PrintBluetoothSettingNominalActivity : com.ixrozo.android.base.presentation.BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_bluetooth_setting_nominal)

        val fm = supportFragmentManager
        // The fragment is added only on first creation. On recreation the fragment manager
        // restores the tagged one, and adding another would overlap it.
        if (fm.findFragmentByTag("PrintBluetoothSettingNominalFragment") == null) {
            val tx = fm.beginTransaction()

            val orderId = intent.getStringExtra(ORDER_ID)
            val deviceAddress = intent.getStringExtra(DEVICE_ADDRESS)
            // The price is read with getDoubleExtra, so an intent lacking SELL_PRICE yields 0.0.
            // The string extras come back null when they are absent.
            val sellPrice = intent.getDoubleExtra(SELL_PRICE, 0.0)
            val nominal = intent.getStringExtra(PRINT_NOMINAL)
            tx.add(
                R.id.parent_layout,
                PrintBluetoothSettingNominalFragment.factory.create(
                    orderId,
                    deviceAddress,
                    sellPrice,
                    nominal
                ),
                "PrintBluetoothSettingNominalFragment"
            )
            tx.commit()
        }
    }

    override fun getScreenName(): String {
        return "PrintBluetoothSettingNominalActivity"
    }


    companion object {

        private const val ORDER_ID = "ORDER_ID"
        private const val DEVICE_ADDRESS = "DEVICE_ADDRESS"
        private const val PRINT_NOMINAL = "PRINT_NOMINAL"
        private const val SELL_PRICE = "SELL_PRICE"

        fun createIntent(
            context: Context,
            orderId: String,
            deviceAddress: String,
            sellPrice: Double,
            nominal: String
        ): Intent {
            val intent = Intent(context, PrintBluetoothSettingNominalActivity::class.java)
            intent.putExtra(ORDER_ID, orderId)
            intent.putExtra(DEVICE_ADDRESS, deviceAddress)
            // Extras are matched by key, so the order in which they are put does not matter to
            // onCreate.
            intent.putExtra(PRINT_NOMINAL, nominal)
            intent.putExtra(SELL_PRICE, sellPrice)
            return intent
        }

    }

}
