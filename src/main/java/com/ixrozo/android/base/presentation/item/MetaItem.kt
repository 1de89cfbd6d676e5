package com.ixrozo.android.base.presentation.item

/**
 * A row of a list that mixes kinds of rows (titles, amounts, details); each kind is a class of
 * its own that its adapter tells apart.
 */
interface MetaItem
