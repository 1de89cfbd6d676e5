/*
 * Factory that makes a Handler bound to the main looper, used as a lazy initializer.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import android.os.Handler
import android.os.Looper

internal object MainHandlerFactory : Function0<Handler> {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
