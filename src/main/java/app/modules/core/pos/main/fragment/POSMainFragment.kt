/*
 * Builds the point-of-sale menu at runtime from a fixed list of title and intent-factory pairs,
 * one row per entry, each row opening its screen. The toolbar's navigation arrow hands off to the
 * activity's back handling.
 */
package app.modules.core.pos.main.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.pos.cashier.activity.CashierReportActivity
import com.ixrozo.android.pos.debt.activity.POSDebtHistoryActivity
import com.ixrozo.android.pos.main.activity.POSCashierActivity
import com.ixrozo.android.pos.organize.activity.POSOrganizeActivity
import com.ixrozo.android.pos.product.activity.POSProductPPOBActivity

/**
 * The point of sale's hub: a menu of its screens.
 */
class POSMainFragment : Fragment(R.layout.fragment_pos_main) {

    /**
     * The order here is the order on screen. Intents are made only on a tap, from the tapped row's
     * context. The cashier entry builds its Intent directly; the others use each activity's
     * createIntent.
     */
    private val menu: List<Pair<Int, (Context) -> Intent>> = listOf(
        R.string.menu_pos_cashier to { context -> Intent(context, POSCashierActivity::class.java) },
        R.string.menu_pos_organize to POSOrganizeActivity::createIntent,
        R.string.menu_pos_ppob to POSProductPPOBActivity::createIntent,
        R.string.menu_pos_debt to POSDebtHistoryActivity::createIntent,
        R.string.menu_pos_cashier_report to CashierReportActivity::createIntent,
        R.string.menu_pos_restock to com.ixrozo.android.pos.stock.POSOutOfStockActivity::createIntent,
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { requireActivity().onBackPressed() }
        val list = view.findViewById<LinearLayout>(R.id.ll_pos_menu)
        // Each row is inflated without attaching and cast to TextView, so the row layout's root
        // must be one; it is then added by hand.
        menu.forEach { (title, intent) ->
            val row = LayoutInflater.from(view.context).inflate(R.layout.item_pos_menu, list, false) as TextView
            row.setText(title)
            // The factory runs on every tap, so each tap starts a freshly made Intent.
            row.setOnClickListener { startActivity(intent(it.context)) }
            list.addView(row)
        }
    }

    companion object {
        /**
         * Takes no arguments; the same as calling the constructor.
         */
        fun newInstance() = POSMainFragment()
    }
}
