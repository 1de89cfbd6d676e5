/*
 * Success screen shown after a loan payment, built on BaseActivity's template, with the title,
 * message, animation and action-button overrides supplying its content. The boolean ELIGIBLE extra
 * chooses the variant. When it is set, the button offers another loan and onCreate adds a divider
 * and a bottom menu to the layout. Otherwise the button returns home. Each route to HomeActivity
 * clears the task first.
 */
package com.ixrozo.android.loan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.success.BaseActivity
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.design.component.StaticBottomMenuComponent
import com.ixrozo.design.model.BottomMenuItem
import kotlinx.android.synthetic.main.activity_base_success.*

class LoanPaymentSuccessActivity: BaseActivity() {

    companion object {
        private const val Intent_Key_Eligible = "ELIGIBLE"

        fun createIntent(context: Context, eligible: Boolean = false): Intent =
            Intent(context, LoanPaymentSuccessActivity::class.java)
                .putExtra(Intent_Key_Eligible, eligible)
    }

    override fun title() = "Pembayaran Berhasil"
    override fun message() = "Terima kasih telah melakukan pembayaran menggunakan layanan Kredit Agen."
    override fun animationAsset() = "lottie_paymentsuccess.json"

    // Returns the label and click action as a pair; eligible users go to the tenor and nominal
    // screen, and all others return home.
    override fun actionButton(): Pair<String, () -> Unit>? =
        if (intent.getBooleanExtra(Intent_Key_Eligible, false)) {
            "PINJAM LAGI" to { startActivity(LoanTenorAndNominalActivity.builder.createIntent(this)) }
        } else {
            "KEMBALI KE MENU UTAMA" to {
                // NEW_TASK combined with CLEAR_TASK drops every activity in the task, so Home
                // becomes the only screen and back cannot return here.
                startActivity(HomeActivity.createIntent(this).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
        }

    override fun onBackPressed() {
        // super finishes this screen, and then Home is launched with the task cleared, as the
        // action button does.
        super.onBackPressed()
        startActivity(HomeActivity.createIntent(this).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A plain colorPrimary view that serves as a thin divider line above the bottom menu.
        val mView = View(this).apply {
            setBackgroundColor(ContextCompat.getColor(this@LoanPaymentSuccessActivity, R.color.colorPrimary))
        }
        val componentMenu = StaticBottomMenuComponent(this).apply {
            setMenuItems(arrayOf(
                BottomMenuItem(
                    title = getString(R.string.label_button_back_to_home),
                    icon = R.drawable.ic_common_navbot_home_color
                ) {
                    startActivity(HomeActivity.createIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                })
            )
        }
        if (intent.getBooleanExtra(Intent_Key_Eligible, false)) {
            // Indices 1 and 2 place the divider and menu right after lytParent's first child, and
            // addView throws if lytParent holds fewer children than the index. The height converts
            // 2dp to pixels; for example, at density 3.0 it gives 6.0, which is truncated to 6.
            lytParent.addView(mView, 1, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()))
            lytParent.addView(componentMenu, 2, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
