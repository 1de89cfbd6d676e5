package com.ixrozo.android.arch.di

import app.pos.core.debt.DebtorsViewModel
import com.ixrozo.data.pos.DebtApi
import core.common.app.storage.StatusFlags
import lib.core.api.ApiClient
import lib.core.data.config.ApiConfig
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The debt book: its API, the view models of its screens, the device's marks of use.
 */
val debtModule = module {
    factory { ApiClient.getInstance().create(DebtApi::class.java) }
    factory { ApiConfig() }
    single { StatusFlags(androidApplication()) }
    viewModel { app.feature.pos.debt.BluetoothViewModel(get(), androidApplication()) }
    viewModel { DebtorsViewModel(get(), androidApplication()) }
}
