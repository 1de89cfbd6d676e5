/*
 * Registers in Koin the home screen's crash reporter, Play in-app update manager, agreement types
 * provider and two view models.
 */
package com.ixrozo.android.arch.di

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import n.j.b.b0.BSARegisterViewModel
import n.j.b.d.m.StoreSettingViewModel
import n.j.c.e.a.CrashReporter
import n.j.e.w.a.AgreementTypesProvider
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The home screen: tutorials, profile refresh, in-app update and pending agreements.
 */
val homeModule = module {
    single { CrashReporter() }
    // A single, so the app shares one update manager.
    single { AppUpdateManagerFactory.create(androidContext()) }
    factory { AgreementTypesProvider(get()) }
    // The tutorial preferences are defined in agentModule and must be fetched by this qualifier.
    viewModel { StoreSettingViewModel(get(named("TUTORIAL_PREF")), get()) }
    viewModel { BSARegisterViewModel(get()) }
}
