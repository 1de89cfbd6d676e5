package com.ixrozo.android.base.presentation

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * A list divider along [orientation].
 */
class ItemDividerDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation)
