/*
 * Shows the payment-success status screen by supplying an animation, a title, a description and a
 * primary action to the base status activity. In onCreate it inserts a thin divider and a bottom
 * menu with a Bluetooth print entry into ll_container. The print entry passes the ID extra, read
 * as an Int, to SendPrintDeviceActivity. Both the primary button and back restart SendMainActivity
 * in a cleared task.
 */
package com.ixrozo.android.send.activity

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.ixrozo.android.R
import com.ixrozo.android.arch.ext.showMessage
import com.ixrozo.android.base.presentation.BaseSuccessActivity as BaseStatusActivity
import com.ixrozo.design.component.StaticBottomMenuComponent
import com.ixrozo.design.model.BottomMenuItem

class SendPaymentSuccessActivity : BaseStatusActivity() {

    /**
     * ID is stored as a string here and later parsed with toInt, so it must be numeric.
     */
    companion object Launcher {
        fun newIntent(context: Context, id: String): Intent {
            return Intent(context, SendPaymentSuccessActivity::class.java).putExtra("ID", id)
        }
    }

    override fun getLottieFile() = "lottie_paymentsuccess.json"

    override fun getHeaderTitle() = "Transaksi Berhasil"

    override fun getDescription() =
        "Terima kasih telah melakukan transaksi\nKurir akan segera menjemput barang Anda."

    /**
     * NEW_TASK together with CLEAR_TASK drops the existing back stack, so the user cannot return
     * to this screen.
     */
    override fun getPrimaryButton() = Pair("KEMBALI KE MENU UTAMA") {
        startActivity(SendMainActivity.createIntent(this).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(SendMainActivity.createIntent(this).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The divider@ label lets the nested lambdas refer to this divider view as this@divider.
        View(this).run divider@{
            setBackgroundColor(ContextCompat.getColor(this@SendPaymentSuccessActivity, R.color.colorPrimary))
            StaticBottomMenuComponent(this@SendPaymentSuccessActivity).apply {
                setMenuItems(arrayOf(
                    BottomMenuItem(getString(R.string.label_print_bluetooth), R.drawable.ic_payment_printbluetooth_color) {
                        // getDefaultAdapter returns null on devices without Bluetooth, and that
                        // case shows a message instead of opening the printer screen.
                        if (BluetoothAdapter.getDefaultAdapter() != null) {
                            startActivity(
                                SendPrintDeviceActivity.createIntent(
                                    this@SendPaymentSuccessActivity,
                                    intent.getStringExtra("ID").toInt()
                                )
                            )
                        } else {
                            this@SendPaymentSuccessActivity.showMessage(
                                getString(R.string.label_bluetooth_not_available)
                            )
                        }
                    }
                ))
            }.also {
                // Puts the divider at index 1 with a height of 2 dp in pixels; for example, at
                // density 3.0 that gives 6 px. This needs ll_container to already hold at least
                // one child.
                this@SendPaymentSuccessActivity.findViewById<LinearLayout>(R.id.ll_container).run {
                    addView(
                        this@divider,
                        1,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                2f,
                                this@SendPaymentSuccessActivity.resources.displayMetrics
                            ).toInt()
                        )
                    )
                }

                // Index 2 places the menu right after the divider, which works only because the
                // divider is inserted first.
                this@SendPaymentSuccessActivity.findViewById<LinearLayout>(R.id.ll_container).run {
                    addView(
                        it,
                        2,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }
        }
    }
}
