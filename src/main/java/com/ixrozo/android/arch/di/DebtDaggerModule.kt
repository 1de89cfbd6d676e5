/*
 * Declares Dagger injectors for the debt report screens and the cashier report screen, each
 * generating a subcomponent that injects its activity.
 */
package com.ixrozo.android.arch.di

import com.ixrozo.android.pos.debt.activity.POSDebtReportActivity
import com.ixrozo.android.pos.debt.activity.POSDebtReportUserActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * Dagger's injectors for the debt book's reports (their download handler).
 */
@Module
abstract class DebtDaggerModule {

    @ContributesAndroidInjector
    abstract fun debtReportActivity(): POSDebtReportActivity

    @ContributesAndroidInjector
    abstract fun debtReportUserActivity(): POSDebtReportUserActivity

    /**
     * The cashier's report screen is injected through this debt module as well.
     */
    @ContributesAndroidInjector
    abstract fun cashierReportActivity(): com.ixrozo.android.pos.cashier.activity.CashierReportActivity
}
