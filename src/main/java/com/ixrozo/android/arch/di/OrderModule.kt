/*
 * Registers in Koin the order, wallet and invoice APIs as factories and the view models of the
 * order and payment screens.
 */
package com.ixrozo.android.arch.di

import app.core.main.print.PrintInvoiceViewModel
import com.ixrozo.data.order.api.OrderApi
import com.ixrozo.data.order.api.PrintInvoiceApi
import com.ixrozo.data.wallet.api.NewWalletApi
import core.shared.app.order.OrderViewModel
import lib.core.api.ApiClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import shared.core.app.order.PaymentConfirmViewModel
import shared.core.app.order.list.OrderListViewModel
import shared.core.app.order.payment.presentation.chooser.OrderPaymentViewModel

/**
 * Orders and payment: the order list and detail, paying an order, coupons, receipts, pay later.
 */
val orderModule = module {
    factory { ApiClient.getInstance().create(OrderApi::class.java) }
    factory { ApiClient.getInstance().create(NewWalletApi::class.java) }
    viewModel { OrderPaymentViewModel(get()) }
    viewModel { OrderViewModel(get()) }
    viewModel { PaymentConfirmViewModel(get()) }
    // A different PaymentConfirmViewModel class from the one above, so the two registrations do
    // not clash.
    viewModel { core.app.payment.PaymentConfirmViewModel(get()) }
    factory { ApiClient.getInstance().create(PrintInvoiceApi::class.java) }
    // Declared after PrintInvoiceApi, but Koin resolves lazily, so declaration order inside the
    // module does not matter.
    viewModel { PrintInvoiceViewModel(get(), get()) }
    viewModel { OrderListViewModel(get(), get()) }
}
