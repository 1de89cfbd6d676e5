package com.ixrozo.android.base.presentation

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.ixrozo.android.arch.navigation.BackPressHandler
import lib.module.common.fragment.currentFragment

/**
 * Back press on a screen: the fragment on top takes it if it can, else [onBackPressed] runs.
 */
object BackPressHelper {

    fun handle(activity: Activity, onBackPressed: () -> Unit) {
        val fragment = (activity as? FragmentActivity)?.supportFragmentManager?.currentFragment()
        if ((fragment as? BackPressHandler)?.handleBackPress() != true) onBackPressed()
    }
}

/** [BackPressHelper.handle] on this screen. */
fun Activity.handleBackPress(onBackPressed: () -> Unit) = BackPressHelper.handle(this, onBackPressed)
