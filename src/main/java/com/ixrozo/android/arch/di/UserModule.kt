package com.ixrozo.android.arch.di

import app.core.data.preference.repository.UserPreferenceDataRepository
import app.core.main.user.authorize.interactor.LoginInteractor
import app.core.main.user.profile.UserInteractor
import com.app.features.splash.presentation.SplashViewModel
import com.ixrozo.android.user.authorize.presentation.viewmodel.LoginViewModel
import lib.module.common.logging.api.LogcatLogger
import lib.module.common.logging.api.Logger
import lib.module.feature.user.login.presenter.LoginPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Start, login and the signed-in user.
 */
val userModule = module {
    single { UserPreferenceDataRepository(androidContext()) }
    factory { LoginInteractor(get(), get(), get()) }
    factory { UserInteractor(get(), get(), get()) }
    viewModel { SplashViewModel(get(), get()) }
    viewModel { LoginViewModel(get(), get(), get()) }
    factory { LoginPresenter() }
    single<Logger> { LogcatLogger() }
}
