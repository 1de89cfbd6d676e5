package modules.core.main.order.status

import com.ixrozo.android.R

/** The background that a payment's state ([code]) is shown on. */
object PaymentStatusFormatter {
    fun format(code: String): Int = when (code) {
        "paid" -> R.drawable.bg_status_done
        "expired", "cancelled" -> R.drawable.bg_status_failed
        else -> R.drawable.bg_status_waiting
    }
}
