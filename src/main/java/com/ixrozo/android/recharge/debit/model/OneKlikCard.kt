package com.ixrozo.android.recharge.debit.model

/** A registered debit card: [description] is its masked number, [fee] its daily limit. */
data class OneKlikCard(val id: String, val description: String, val fee: Double)
