package com.ixrozo.android.arch.di

import app.feature.core.lendmoney.LendMoneyViewModel
import app.feature.lendmoney.loanform.LoanForms
import app.feature.lendmoney.loanform.LoanFormViewModel
import com.ixrozo.data.lendmoney.api.LendMoneyApi
import lib.core.api.ApiClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Lending money to customers: its API, its view models and the applications being filled.
 */
val lendMoneyModule = module {
    factory { ApiClient.getInstance().create(LendMoneyApi::class.java) }
    viewModel { LendMoneyViewModel(get()) }
    single { LoanForms() }
    viewModel { LoanFormViewModel(get(), get()) }
}
