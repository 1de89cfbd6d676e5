/*
 * Zero-argument callback that does nothing, used where a callback is required but no action is
 * wanted.
 */
package com.ixrozo.android.recharge.emoneychip.activity

internal object EmptyAction : Function0<Unit> {
    override fun invoke() {
        // do nothing
    }
}
