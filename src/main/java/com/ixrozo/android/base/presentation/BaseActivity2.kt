package com.ixrozo.android.base.presentation

import app.feature.common.helper.ActivityHelperManagement
import com.ixrozo.android.arch.MainApplication
import lib.core.base.navigation.MainNavigator
import lib.core.base.navigation.RechargeViewModel

/**
 * A screen that names itself for tracking, with the app's navigators.
 */
abstract class BaseActivity2 : ActivityHelperManagement() {

    open fun getScreenName(): String = javaClass.simpleName

    val rechargeViewModel: RechargeViewModel
        get() = (application as MainApplication).getNavigator(RechargeViewModel::class.java)

    fun navigator(): MainNavigator = (application as MainApplication).getNavigator(MainNavigator::class.java)
}
