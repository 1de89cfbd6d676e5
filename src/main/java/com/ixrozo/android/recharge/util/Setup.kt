package com.ixrozo.android.recharge.util

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixrozo.android.R

/**
 * Makes [toolbar] (by default the layout's `toolbar`) the screen's action bar and shows the Up
 * arrow when [showBackButton]. A screen without a toolbar of its own keeps its theme's action bar.
 */
fun AppCompatActivity.setupToolbar(
    toolbar: Toolbar? = findViewById(R.id.toolbar),
    showBackButton: Boolean = true
) {
    toolbar?.let { setSupportActionBar(it) }
    supportActionBar?.setDisplayHomeAsUpEnabled(showBackButton)
}

fun setupToolbar(activity: AppCompatActivity, toolbar: Toolbar? = activity.findViewById(R.id.toolbar)) =
    activity.setupToolbar(toolbar)

fun AppCompatActivity.setup() = setupToolbar()

fun AppCompatActivity.initToolbar() = setupToolbar()

fun AppCompatActivity.init() = setupToolbar()

fun AppCompatActivity.setToolbar() = setupToolbar()

fun AppCompatActivity.setToolbarTitle() = setupToolbar()

fun AppCompatActivity.setupToolbarCompactV2() = setupToolbar()

fun AppCompatActivity.setupActionBar(isHomeEnabled: Boolean = true) = setupToolbar(showBackButton = isHomeEnabled)

object ToolbarHelper {

    fun <T : AppCompatActivity> setup(activity: T, toolbar: Toolbar? = activity.findViewById(R.id.toolbar)) =
        activity.setupToolbar(toolbar)

    fun setupToolbar(
        activity: AppCompatActivity,
        toolbar: Toolbar? = activity.findViewById(R.id.toolbar),
        isHome: Boolean = true
    ) = activity.setupToolbar(toolbar, isHome)
}
