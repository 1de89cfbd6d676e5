package com.ixrozo.android.recharge.chip.model

import com.ixrozo.android.pos.data.JsonParcelable
import com.ixrozo.android.pos.data.jsonCreator

/** A chip card as its balance update left it. */
class ChipData(val name: String, val number: String, val balance: Double) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<ChipData>()
    }
}
