package shared.core.app.status

import androidx.annotation.DrawableRes
import com.ixrozo.android.R

/**
 * The credit's states as the server names them, and how the statement's repayment status shows.
 */
object LoanStatusHelper {

    class Router(private val status: String) {
        private fun on(name: String, action: () -> Unit) {
            if (status == name) action()
        }

        fun onMaintenance(action: () -> Unit) = on("maintenance", action)
        fun onUnavailable(action: () -> Unit) = on("unavailable", action)
        fun onKycLocked(action: () -> Unit) = on("kyc_locked", action)
        fun onPremiumLocked(action: () -> Unit) = on("premium_locked", action)
        fun onProcessed(action: () -> Unit) = on("processed", action)

        /** A running credit. */
        fun onAllowed(action: () -> Unit) = on("allowed", action)

        /** No running credit: the agent may apply. */
        fun onActive(action: () -> Unit) = on("active", action)
    }

    /** Runs the branch of [routes] that [status] names. */
    fun route(status: String, routes: Router.() -> Unit) = Router(status).routes()

    /** The automatic repayment: "subscribed" or "unsubscribed". */
    fun label(status: String): String = if (status == "subscribed") "Bayar Otomatis Aktif" else "Bayar Otomatis Berhenti"

    @DrawableRes
    fun backgroundRes(status: String): Int = if (status == "subscribed") R.drawable.shape_blue_round else R.drawable.shape_red_oval
}
