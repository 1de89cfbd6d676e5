package com.ixrozo.android.recharge.list.item

/** A phone that an OTP can go to: its [title] and number. */
class ChoosePhoneItem(val title: String, val phoneNumber: String, val onClick: () -> Unit)
