/*
 * Keeps the price views in step with the calculator expression: on each real change it shows the
 * raw text and evaluates a cleaned copy into a formatted amount. It also enables both save buttons
 * and shows the detail area only while something remains. It writes directly into the activity's
 * views, so it works only for CashierPayActivity.
 */
package com.ixrozo.android.pos.cashier.activity

import app.feature.calculator.util.AmountUtils
import com.ixrozo.common.extension.CurrencyFormatter
import n.j.c.c.ViewUtils
import kotlinx.android.synthetic.main.activity_cashier_pay.*
import org.apache.commons.lang3.StringUtils
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class TotalDelegate(private val placeholder: String,
                    private val activity: CashierPayActivity) : ObservableProperty<String>(placeholder) {

    override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
        if (oldValue == newValue) return

        // a trailing operator is dropped before the expression is evaluated
        var change = newValue.replace(" ", "")
        // Only one trailing operator is removed, so "12+" is evaluated as "12"; an empty result
        // shows 0.
        if(change.length > 0 &&
                (StringUtils.right(change, 1) == "-" || StringUtils.right(change, 1) == "+" ||
                        StringUtils.right(change, 1) == "×" || StringUtils.right(change, 1) == "÷")) {
            change = StringUtils.chop(change)
        }

        activity.txtTotalCalculator?.text = newValue
        activity.tv_price?.let {
            CurrencyFormatter.setAmount(it, if(change.length > 0) AmountUtils.evaluate(change) else 0.0)
        }

        if(change.length > 0){
            activity.txtSave?.isEnabled = true
            activity.btnSave?.isEnabled = true

            activity.lnDetail?.let { ViewUtils.show(it) }
        }
        else {
            activity.txtSave?.isEnabled = false
            activity.btnSave?.isEnabled = false

            activity.lnDetail?.let { ViewUtils.hide(it) }
        }
    }
}
