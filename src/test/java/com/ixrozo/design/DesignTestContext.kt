package com.ixrozo.design

import android.content.Context
import android.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment

/** The app's theme around the test application, as the design views get it in a screen. */
fun themedContext(): Context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
