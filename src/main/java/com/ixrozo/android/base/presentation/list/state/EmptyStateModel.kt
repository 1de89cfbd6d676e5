package com.ixrozo.android.base.presentation.list.state

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** What a list with nothing in it shows instead. */
class EmptyStateModel(@DrawableRes val imageRes: Int, @StringRes val title: Int, @StringRes val description: Int)
