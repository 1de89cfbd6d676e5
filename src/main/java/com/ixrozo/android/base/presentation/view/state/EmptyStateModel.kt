package com.ixrozo.android.base.presentation.view.state

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * What a list shows when it has nothing: an illustration, a title, a description and, when
 * [action] is set, a button that runs [onAction].
 */
class EmptyStateModel(
    @DrawableRes val image: Int,
    @StringRes val title: Int,
    @StringRes val desc: Int,
    @StringRes val action: Int = 0,
    val onAction: () -> Unit = {}
)
