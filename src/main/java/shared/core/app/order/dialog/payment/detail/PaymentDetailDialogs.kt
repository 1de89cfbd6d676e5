/*
 * Builds a closable dialog that lists the lines of a payment summary and, last, the total. Each
 * line is written as "label: name (quantity x)" with its price on the next line, and blocks are
 * separated by a blank line.
 */
package shared.core.app.order.dialog.payment.detail

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.ixrozo.android.R
import com.ixrozo.common.extension.formatCurrency
import shared.core.app.order.summary.payment.model.PaymentSummaryArgs

/** A price breakdown in a dialog: each line's label, name, quantity and price, then the total. */
object PaymentDetailDialogs {

    /**
     * One string per item, plus the total, joined with blank lines: an item with label "Produk",
     * name "Pulsa", quantity 1 and price 10000 reads "Produk: Pulsa (1x)" above "Rp " and the
     * formatted 10000.
     */
    fun create(context: Context, args: PaymentSummaryArgs): AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.label_payment_detail)
        .setMessage((args.items.map { "${it.label}: ${it.name} (${it.quantity}x)\n${rupiah(it.price)}" } +
            (context.getString(R.string.label_total_payment) + "\n" + rupiah(args.total))).joinToString("\n\n"))
        .setPositiveButton(R.string.button_close_detail, null)
        .create()

    /**
     * The sign goes before "Rp" and the absolute value is formatted, so -1500 gives "-Rp "
     * followed by 1500 formatted.
     */
    private fun rupiah(amount: Double) = (if (amount < 0) "-Rp " else "Rp ") + Math.abs(amount).formatCurrency()
}
