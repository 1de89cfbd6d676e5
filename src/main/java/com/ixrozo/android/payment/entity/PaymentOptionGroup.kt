package com.ixrozo.android.payment.entity

import core.shared.feature.order.payment.presentation.model.PaymentSelection
import shared.data.entity.order.model.payment.PaymentMethod

/** The ways to pay of one kind (balance, bank transfer, ...), of which one may be chosen. */
class PaymentOptionGroup(val type: String, val title: String, val options: List<PaymentMethod>) : PaymentSelection {

    var selectedOption: PaymentMethod? = null
        private set

    override val option: PaymentMethod? get() = selectedOption

    fun selectOption(option: PaymentMethod?) {
        selectedOption = option
    }
}
