package com.ixrozo.design.model

import androidx.annotation.DrawableRes

/** One item of a bottom menu: its text, its icon and what a tap on it does. */
class BottomMenuItem(val title: String, @DrawableRes val icon: Int, val onClick: () -> Unit)
