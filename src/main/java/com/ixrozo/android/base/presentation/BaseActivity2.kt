package com.ixrozo.android.base.presentation

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that names itself for tracking.
 */
abstract class BaseActivity2 : AppCompatActivity() {

    abstract fun getScreenName(): String
}
