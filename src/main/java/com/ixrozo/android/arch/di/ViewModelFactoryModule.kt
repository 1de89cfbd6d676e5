/*
 * Dagger module that binds KoinViewModelFactory as the ViewModelProvider.Factory that injected
 * screens receive.
 */
package com.ixrozo.android.arch.di

import androidx.lifecycle.ViewModelProvider
import com.ixrozo.android.arch.viewmodel.KoinViewModelFactory
import dagger.Binds
import dagger.Module

/**
 * The ViewModelProvider.Factory that Dagger screens inject.
 */
@Module
abstract class ViewModelFactoryModule {

    /**
     * Dagger must be able to build KoinViewModelFactory itself.
     */
    @Binds
    abstract fun bindViewModelFactory(factory: KoinViewModelFactory): ViewModelProvider.Factory
}
