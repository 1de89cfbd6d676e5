package com.ixrozo.android.arch.di

import com.ixrozo.android.pos.data.PosCart
import com.ixrozo.data.pos.PosApi
import lib.core.api.ApiClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import shared.common.app.pos.viewmodel.PosItemViewModel

/**
 * The point of sale: the cart kept on the device, the API and the screens' view models.
 */
val posModule = module {
    single { PosCart() }
    factory { ApiClient.getInstance().create(PosApi::class.java) }
    viewModel { lib.core.main.pos.BluetoothViewModel(get(), get()) }
    viewModel { app.core.main.pos.BluetoothViewModel(get(), get()) }
    viewModel { PosItemViewModel(get()) }
}
