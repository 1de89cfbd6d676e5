package com.ixrozo.android.arch.di

import android.content.SharedPreferences
import app.module.main.store.preference.DormantPreferences
import com.ixrozo.android.appwidget.BuyWidget
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

/**
 * Dagger's injector for the home-screen buy widget; the session (OrderWidgetModule's) and the
 * dormant flag that it reads are the Koin definitions that the screens read.
 */
@Module
abstract class RechargeInjectorModule {

    @ContributesAndroidInjector
    abstract fun buyWidget(): BuyWidget

    @Module
    companion object {
        @JvmStatic
        @Provides
        fun dormantPreferences(): DormantPreferences =
            DormantPreferences(KoinJavaComponent.get(SharedPreferences::class.java, named("DORMANT_PREF")))
    }
}
