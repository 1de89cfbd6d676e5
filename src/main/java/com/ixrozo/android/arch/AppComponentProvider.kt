package com.ixrozo.android.arch

import com.ixrozo.android.arch.di.AppComponent

/**
 * The application that holds the Dagger component.
 */
interface AppComponentProvider {

    fun getAppComponent(): AppComponent
}
