/*
 * Registers app-wide Koin definitions: singles for network checking, the user cache, package info
 * and the recharge router, plus factories for three APIs.
 */
package com.ixrozo.android.arch.di

import com.ixrozo.android.arch.MainApplication
import com.ixrozo.android.base.version.PackageInfoProvider
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.auth.api.AuthApi
import com.ixrozo.data.user.api.UserApi
import core.modules.data.user.cache.UserPrefCache
import lib.core.api.ApiClient
import lib.core.base.navigation.RechargeViewModel
import lib.core.network.connection.checker.NetworkChecker
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The app-wide parts: network, session, the router and the API interfaces.
 */
val coreModule = module {
    single { NetworkChecker() }
    // Casts the Koin application to MainApplication to get the navigator; verificationModule's
    // success screen resolves this same single.
    single { (androidApplication() as MainApplication).getNavigator(RechargeViewModel::class.java) }
    // Also handed to Dagger's widget injection by OrderWidgetModule through KoinJavaComponent.
    single { UserPrefCache(androidContext()) }
    single { PackageInfoProvider(androidContext()) }
    factory { ApiClient.getInstance().create(AgentAPI::class.java) }
    factory { ApiClient.getInstance().create(AuthApi::class.java) }
    factory { ApiClient.getInstance().create(UserApi::class.java) }
}
