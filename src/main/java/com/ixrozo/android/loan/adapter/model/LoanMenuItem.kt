/*
 * One dashboard menu entry with the action its row runs.
 */
package com.ixrozo.android.loan.adapter.model

import androidx.annotation.DrawableRes

data class LoanMenuItem(val title: String, val desc: String, @DrawableRes val iconRes: Int, val onClick: () -> Unit)
