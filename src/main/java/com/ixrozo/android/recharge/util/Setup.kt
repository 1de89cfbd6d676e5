package com.ixrozo.android.recharge.util

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixrozo.android.R

/**
 * Makes the layout's toolbar (id `toolbar`) the screen's action bar.
 */
fun AppCompatActivity.setup() {
    findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
}
