package app.core.main.order.status

import com.ixrozo.android.R

/** The background that an order's state is shown on. */
object OrderStatusStyle {
    fun from(status: String): Int = when (status) {
        "done", "delivered" -> R.drawable.bg_status_done
        "cancelled", "returned" -> R.drawable.bg_status_failed
        "waiting_payment" -> R.drawable.bg_status_waiting
        else -> R.drawable.bg_status_closed
    }
}
