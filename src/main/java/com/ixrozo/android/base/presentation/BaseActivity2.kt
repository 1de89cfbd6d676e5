package com.ixrozo.android.base.presentation

import android.view.ViewGroup
import app.feature.common.helper.ActivityHelperManagement
import com.ixrozo.android.R
import com.ixrozo.android.arch.MainApplication
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.recharge.util.setupToolbar
import lib.core.base.navigation.MainNavigator
import lib.core.base.navigation.RechargeViewModel

/**
 * A screen that names itself for tracking, with the app's navigators and a loading state over its
 * root layout.
 */
abstract class BaseActivity2 : ActivityHelperManagement() {

    private var rootLayout: ViewGroup? = null

    open fun getScreenName(): String = javaClass.simpleName

    val rechargeViewModel: RechargeViewModel
        get() = (application as MainApplication).getNavigator(RechargeViewModel::class.java)

    fun navigator(): MainNavigator = (application as MainApplication).getNavigator(MainNavigator::class.java)

    /** The layout's toolbar as the action bar, titled [title], with the up arrow when [showUp]. */
    fun initToolbar(title: String, showUp: Boolean) {
        this.title = title
        setupToolbar(showBackButton = showUp)
    }

    fun setRootLayout(layout: ViewGroup) {
        rootLayout = layout
    }

    open fun showLoading(isLoading: Boolean) {
        rootLayout?.run { if (isLoading) showLoading(R.layout.layout_loading_default_list) else hideLoading() }
    }
}
