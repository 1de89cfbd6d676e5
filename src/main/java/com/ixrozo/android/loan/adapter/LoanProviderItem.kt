package com.ixrozo.android.loan.adapter

/**
 * A row of the provider chooser.
 */
sealed class LoanProviderItem {

    data class Provider(val id: String, val name: String, val description: String, val logoUrl: String?, val adminFee: Double) :
        LoanProviderItem()
}
