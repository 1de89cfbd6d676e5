package com.ixrozo.android.arch.di

import com.ixrozo.android.form.appeal.activity.AppealFormActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * Dagger's injector for the appeal form (its view model factory comes from
 * [ViewModelFactoryModule]).
 */
@Module
abstract class AppealFormModule {

    @ContributesAndroidInjector
    abstract fun appealFormActivity(): AppealFormActivity
}
