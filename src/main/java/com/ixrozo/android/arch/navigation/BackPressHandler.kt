package com.ixrozo.android.arch.navigation

/**
 * A screen part that may take the back press itself; it returns true when it did.
 */
interface BackPressHandler {

    fun handleBackPress(): Boolean
}
