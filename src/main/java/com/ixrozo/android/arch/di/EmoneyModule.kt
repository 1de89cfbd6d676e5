package com.ixrozo.android.arch.di

import com.ixrozo.android.recharge.RechargeEmoneyChipViewModel
import com.ixrozo.android.recharge.RechargeService
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The chip e-money card: its operators, plans and top-up orders (the catalogue of rechargeModule).
 */
val emoneyModule = module {
    viewModel { RechargeEmoneyChipViewModel(get()) }
    viewModel { RechargeService(get(), androidApplication()) }
}
