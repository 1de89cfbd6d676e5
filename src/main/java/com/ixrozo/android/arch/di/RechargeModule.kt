/*
 * Registers in Koin the catalogue, recharge, banner and order APIs, a shared recharge repository
 * and the view models of the bill, top-up, price list and banner screens.
 */
package com.ixrozo.android.arch.di

import app.common.feature.pricelist.PriceListViewModel
import com.ixrozo.android.recharge.RechargeFormViewModel
import com.ixrozo.android.recharge.RechargeOrderViewModel
import com.ixrozo.android.recharge.RechargeRepository
import com.ixrozo.android.recharge.shared.InquiryViewModel
import com.ixrozo.data.banner.net.BannerApi
import com.ixrozo.data.order.api.NewOrderApi
import com.ixrozo.data.product.remote.ProductApi
import com.ixrozo.data.recharge.api.RechargeApi
import lib.core.api.ApiClient
import n.j.b.o.e.a.a.HomeProductMenu
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Bills and top-ups: the product catalogue, inquiries, the price list and the home tab's banners.
 */
val rechargeModule = module {
    factory { ApiClient.getInstance().create(ProductApi::class.java) }
    factory { ApiClient.getInstance().create(RechargeApi::class.java) }
    factory { ApiClient.getInstance().create(BannerApi::class.java) }
    factory { ApiClient.getInstance().create(NewOrderApi::class.java) }
    // A single, so its three arguments are resolved once, when the repository is first requested,
    // and every view model using it shares them.
    single { RechargeRepository(get(), get(), get()) }
    viewModel { RechargeFormViewModel(get()) }
    viewModel { RechargeOrderViewModel(get(), get()) }
    viewModel { PriceListViewModel(get(), get()) }
    viewModel { HomeProductMenu.BannerViewModel(get()) }
    // Takes the application as well as one dependency resolved by type.
    viewModel { InquiryViewModel(get(), androidApplication()) }
}
