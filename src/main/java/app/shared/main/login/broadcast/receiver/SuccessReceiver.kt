package app.shared.main.login.broadcast.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Runs [onSuccess] when the broadcast it is registered for comes (a login that another device
 * finished).
 */
class SuccessReceiver(private val onSuccess: () -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = onSuccess()
}
