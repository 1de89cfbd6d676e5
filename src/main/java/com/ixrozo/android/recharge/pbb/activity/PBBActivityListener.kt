package com.ixrozo.android.recharge.pbb.activity

/** The host of the land tax steps. */
interface PBBActivityListener {
    fun onPlanSelected(planCode: String)
    fun onYearSelected(maxMonth: Int)
}
