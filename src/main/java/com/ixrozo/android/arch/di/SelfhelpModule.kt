/*
 * Registers in Koin the help center and notification APIs and the help center view model that
 * takes three dependencies by type.
 */
package com.ixrozo.android.arch.di

import com.ixrozo.android.selfhelp.SelfhelpApi
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import com.ixrozo.data.notification.net.NotifApi
import lib.core.api.ApiClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The help center, the inbox and its notifications.
 */
val selfhelpModule = module {
    factory { ApiClient.getInstance().create(SelfhelpApi::class.java) }
    factory { ApiClient.getInstance().create(NotifApi::class.java) }
    viewModel { SelfhelpViewModel(get(), get(), get()) }
}
