package com.ixrozo.android.base.presentation

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration as RecyclerViewDivider

/**
 * A line between the rows of a list; [orientation] is the list's (1 = vertical).
 */
class DividerItemDecoration(context: Context, orientation: Int) : RecyclerViewDivider(context, orientation)
