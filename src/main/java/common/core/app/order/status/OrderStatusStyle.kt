/*
 * Maps a shipment status code to an Indonesian label and to a badge drawable.
 */
package common.core.app.order.status

import androidx.annotation.DrawableRes
import com.ixrozo.android.R

/** A shipment's status as its label and its badge's background. */
object OrderStatusStyle {

    /**
     * Any code not listed is shown as it is.
     */
    fun label(status: String): String = when (status) {
        "waiting" -> "Menunggu Penjemputan"
        "on_delivery" -> "Dalam Pengiriman"
        "received" -> "Diterima"
        "canceled" -> "Dibatalkan"
        else -> status
    }

    /**
     * Any other code, known or not, gets the failed badge.
     */
    @DrawableRes
    fun backgroundRes(status: String): Int = when (status) {
        "waiting", "on_delivery" -> R.drawable.bg_status_waiting
        "received" -> R.drawable.bg_status_done
        else -> R.drawable.bg_status_failed
    }
}
