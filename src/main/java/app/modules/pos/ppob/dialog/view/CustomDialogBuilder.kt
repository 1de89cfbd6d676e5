package app.modules.pos.ppob.dialog.view

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.modules.pos.product.list.ui.ppob.adapter.item.PpobOperatorItem
import app.modules.pos.product.list.ui.ppob.adapter.item.PpobProductItem
import com.ixrozo.common.extension.formatCurrency

/**
 * Offers the operators of the product whose row is [view] (its tag); the chosen one goes to
 * [onSelected].
 */
class CustomDialogBuilder(private val activity: Activity, private val view: View, private val onSelected: (PpobOperatorItem) -> Unit) {

    fun show() {
        val product = view.tag as PpobProductItem
        AlertDialog.Builder(activity)
            .setTitle(product.productName)
            .setItems(product.providers.map { "${it.name} (Rp ${it.price.formatCurrency()})" }.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                onSelected(product.providers[which])
            }
            .show()
    }
}
