package com.ixrozo.android.base.presentation.widget.decoration

/** Spaces a list's rows apart: a gap above each row but the first. */
@Suppress("FunctionName")
fun SpacingDecoration() = ItemOffsetDecoration { position, _, rect -> if (position > 0) rect.top = 24 }
