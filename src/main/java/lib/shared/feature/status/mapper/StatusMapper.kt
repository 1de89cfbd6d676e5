package lib.shared.feature.status.mapper

import com.ixrozo.android.R

/** The words for a payment's state. */
fun String.toStatusRes(): Int = when (this) {
    "paid" -> R.string.label_shop_status_paid
    "expired" -> R.string.label_shop_status_expired
    "cancelled" -> R.string.label_status_canceled
    else -> R.string.label_shop_status_waiting
}
