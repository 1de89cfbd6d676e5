package com.ixrozo.android.arch.di

import com.ixrozo.data.order.api.OrderApi
import lib.core.api.ApiClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import shared.core.app.order.payment.presentation.chooser.OrderPaymentViewModel

/**
 * Orders and payment: the order list and detail, paying an order, coupons, receipts, pay later.
 */
val orderModule = module {
    factory { ApiClient.getInstance().create(OrderApi::class.java) }
    viewModel { OrderPaymentViewModel(get()) }
}
