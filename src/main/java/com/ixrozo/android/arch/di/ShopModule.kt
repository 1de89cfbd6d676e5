package com.ixrozo.android.arch.di

import com.ixrozo.android.shop.ShopApi
import com.ixrozo.android.shop.ShopViewModel
import lib.core.api.ApiClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The wholesale shop: its API and the view model of its screens; and restocking the point of sale
 * from it.
 */
val shopModule = module {
    factory { ApiClient.getInstance().create(ShopApi::class.java) }
    viewModel { ShopViewModel(get(), get(), get()) }
    viewModel { app.pos.feature.viewmodel.BluetoothViewModel(get(), get()) }
}
