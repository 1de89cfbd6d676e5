package com.ixrozo.android.arch.di

import com.ixrozo.android.send.SendApi
import com.ixrozo.android.send.SendViewModel
import lib.core.api.ApiClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Parcel sending: its API and the view model of its screens.
 */
val sendModule = module {
    factory { ApiClient.getInstance().create(SendApi::class.java) }
    viewModel { SendViewModel(get()) }
}
