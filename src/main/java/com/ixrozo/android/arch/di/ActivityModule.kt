package com.ixrozo.android.arch.di

import android.app.Activity
import dagger.Module
import dagger.Provides

/**
 * The screen that a Dagger component of one screen serves (see
 * app.common.core.maintenance.di.MaintenanceComponent).
 */
@Module
class ActivityModule(private val activity: Activity) {

    @Provides
    fun activity(): Activity = activity

    companion object {
        fun create(activity: Activity) = ActivityModule(activity)
    }
}

fun activityModule(activity: Activity) = ActivityModule(activity)
