/*
 * Lists every Koin module the app loads.
 */
package com.ixrozo.android.arch.di

import org.koin.core.module.Module

/**
 * The app's Koin modules, one an area.
 */
object AppModule {

    /**
     * Cross-module lookups, like homeModule reading agentModule's tutorial preferences, resolve
     * only because both modules are in this list.
     */
    fun provideModules(): List<Module> = listOf(coreModule, userModule, homeModule, formModule, agentModule, posModule, debtModule, orderModule, loanModule, lendMoneyModule, verificationModule, rechargeModule, selfhelpModule, cardsModule, couponModule, shopModule, directoryModule, sendModule, productModule, emoneyModule)
}
