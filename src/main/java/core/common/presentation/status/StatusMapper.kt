/*
 * Maps server status strings to display resources through String extensions: order statuses to a
 * string resource and a badge drawable, and help ticket statuses to fixed Indonesian text and a
 * badge drawable. Unknown values fall back to label_status_unknown, to bg_status_closed, or to the
 * raw string for ticket text.
 */
package core.common.presentation.status

import com.ixrozo.android.R

/**
 * The label and badge colour of an order's or a help ticket's status, as the server names it.
 */
object StatusMapper {

    fun String.getTextRes(): Int = when (this) {
        "created" -> R.string.label_status_created
        "paid" -> R.string.label_status_paid
        "fulfilled" -> R.string.label_status_fulfilled
        "canceled" -> R.string.label_status_canceled
        "refunded" -> R.string.label_status_refunded
        "expired" -> R.string.label_status_expired
        "pending" -> R.string.order_status_pending
        "waiting" -> R.string.order_status_waiting
        "verifying" -> R.string.order_status_verifying
        "success" -> R.string.order_status_success
        else -> R.string.label_status_unknown
    }

    fun String.getBackgroundRes(): Int = when (this) {
        "created", "paid", "pending", "waiting", "verifying" -> R.drawable.bg_status_waiting
        "success" -> R.drawable.bg_status_done
        "fulfilled" -> R.drawable.bg_status_done
        "canceled", "expired", "refunded" -> R.drawable.bg_status_failed
        else -> R.drawable.bg_status_closed
    }

    fun String.getTicketText(): String = when (this) {
        "new", "open" -> "Diproses"
        "pending", "hold" -> "Menunggu Balasan"
        "solved" -> "Selesai"
        "closed" -> "Ditutup"
        else -> this
    }

    /**
     * The same word can differ by kind: "pending" gives bg_status_waiting for an order but
     * bg_status_failed for a ticket, and "closed" uses the fallback badge here.
     */
    fun String.getTicketBackground(): Int = when (this) {
        "new", "open" -> R.drawable.bg_status_waiting
        "pending", "hold" -> R.drawable.bg_status_failed
        "solved" -> R.drawable.bg_status_done
        else -> R.drawable.bg_status_closed
    }
}
