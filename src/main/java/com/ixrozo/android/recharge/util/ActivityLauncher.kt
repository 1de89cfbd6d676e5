/*
 * Routes activity results to callbacks kept in a process-wide map keyed by request code. launch
 * registers a Callback and starts the activity. The starting activity must forward its
 * onActivityResult to one of the handle or dispatch functions, which remove the entry and run it.
 * Every other entry point delegates to these two operations. The map lives in this object's
 * memory, so it does not survive process death, and an entry whose result is never forwarded stays
 * in the map.
 */
package com.ixrozo.android.recharge.util

import android.app.Activity
import android.content.Intent

/**
 * Keeps the result callbacks of screens started for a result, by request code, until the
 * starting activity hands the result on (any of [handleActivityResult], [handleResult],
 * [dispatchResult]); the callback runs once and is dropped.
 */
object ActivityLauncher {

    class Callback {
        /**
         * Null until a handler is set; a result that arrives while it is null is dropped.
         */
        internal var result: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null

        /**
         * Each call replaces the previous block, so only the last one set runs.
         */
        fun onResult(block: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
            result = block
        }

        fun onActivityResult(block: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) = onResult(block)

        fun addResultCallback(block: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) = onResult(block)
    }

    private val callbacks = mutableMapOf<Int, Callback>()

    internal fun register(requestCode: Int, callback: Callback) {
        // A second launch with the same code replaces the first callback, so the first result runs
        // the later callback and removes it.
        callbacks[requestCode] = callback
    }

    fun launch(launchedActivity: Activity, intent: Intent, code: Int, callbackHandler: Callback.() -> Unit = {}) {
        // callbackHandler runs now, during registration, to set the block; the block itself runs
        // when the result is forwarded.
        register(code, Callback().apply(callbackHandler))
        launchedActivity.startActivityForResult(intent, code)
    }

    fun launchForResult(activity: Activity, intent: Intent, code: Int, block: Callback.() -> Unit = {}) =
        launch(activity, intent, code, block)

    fun startForResult(activity: Activity, intent: Intent, code: Int, onSuccess: Callback.() -> Unit = {}) =
        launch(activity, intent, code, onSuccess)

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // remove makes each callback run once; an unknown code or an unset block does nothing.
        callbacks.remove(requestCode)?.result?.invoke(requestCode, resultCode, data)
    }

    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) = handleActivityResult(requestCode, resultCode, data)

    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?) = handleActivityResult(requestCode, resultCode, data)
}

/**
 * Starts [intent] for a result; the callbacks set in [block] run when [activity] hands the result
 * to [ActivityLauncher.handleActivityResult].
 */
fun launchForResult(activity: Activity, intent: Intent, requestCode: Int, block: ActivityLauncher.Callback.() -> Unit) =
    ActivityLauncher.launch(activity, intent, requestCode, block)

@JvmName("launchForResultFrom")
fun Activity.launchForResult(intent: Intent, requestCode: Int, block: ActivityLauncher.Callback.() -> Unit) =
    ActivityLauncher.launch(this, intent, requestCode, block)

fun Activity.launchActivityForResult(data: Intent, requestCode: Int, block: ActivityLauncher.Callback.() -> Unit) =
    ActivityLauncher.launch(this, data, requestCode, block)

fun launch(activity: Activity, intent: Intent, requestCode: Int, block: ActivityLauncher.Callback.() -> Unit) =
    ActivityLauncher.launch(activity, intent, requestCode, block)

fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    ActivityLauncher.handleActivityResult(requestCode, resultCode, data)

fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    ActivityLauncher.handleActivityResult(requestCode, resultCode, data)

fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?) =
    ActivityLauncher.handleActivityResult(requestCode, resultCode, data)

fun launchReceiverStart(requestCode: Int, resultCode: Int, data: Intent?) =
    ActivityLauncher.handleActivityResult(requestCode, resultCode, data)
