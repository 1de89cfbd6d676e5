package com.ixrozo.android.arch.extensions

import android.app.Activity
import com.ixrozo.android.arch.AppComponentProvider
import com.ixrozo.android.arch.di.AppComponent

/**
 * The app's Dagger component, as the application holds it.
 */
fun Activity.appComponent(): AppComponent = (application as AppComponentProvider).getAppComponent()
