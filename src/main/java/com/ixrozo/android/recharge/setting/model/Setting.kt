package com.ixrozo.android.recharge.setting.model

/** A setting row: [label] with its current value [description]; a tap hands [id] to [listener]. */
class Setting(val id: String, val label: String, val description: String, val listener: (String) -> Unit)
