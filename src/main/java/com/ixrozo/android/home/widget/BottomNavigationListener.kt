package com.ixrozo.android.home.widget

/**
 * Told which bottom navigation item was tapped, by its index.
 */
interface BottomNavigationListener {

    fun onItemClick(index: Int)
}
