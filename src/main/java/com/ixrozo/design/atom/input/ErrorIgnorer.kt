/*
 * Error consumer for Rx subscriptions that discards every throwable it receives.
 */
package com.ixrozo.design.atom.input

import io.reactivex.rxjava3.functions.Consumer

object ErrorIgnorer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // errors are ignored
    }
}
