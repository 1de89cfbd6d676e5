package com.ixrozo.android.recharge.util

import android.app.Activity
import android.content.pm.PackageManager

/**
 * What to do once the permissions asked for under one request code are granted.
 */
class PermissionCallback {
    internal var granted: (() -> Unit)? = null

    fun onGranted(block: () -> Unit) {
        granted = block
    }

    fun setOnGrantedListener(block: () -> Unit) = onGranted(block)
}

/**
 * Keeps the [PermissionCallback]s by request code until the activity hands the answer on through
 * [handleResult]; the callback runs when every permission asked for was granted, and is dropped.
 */
object PermissionHelper2 {
    private val callbacks = mutableMapOf<Int, PermissionCallback>()

    fun register(requestCode: Int, callback: PermissionCallback) {
        callbacks[requestCode] = callback
    }

    fun handleResult(requestCode: Int, grantResults: IntArray) {
        val callback = callbacks.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            callback.granted?.invoke()
    }
}

object PermissionHelper {

    fun handleResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        PermissionHelper2.handleResult(requestCode, grantResults)
}

fun handlePermissionResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
    PermissionHelper2.handleResult(requestCode, grantResults)
