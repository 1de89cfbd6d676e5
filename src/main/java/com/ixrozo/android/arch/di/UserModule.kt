/*
 * Registers in Koin the view models for splash, login, registration, PIN, account settings and
 * password change, with the user preference repository, interactors, a logger, the main navigator
 * and a confirmation screen. Interactors, the presenter and handlers are factories, rebuilt on
 * each request, while the repository, logger, navigator and confirmation entity are singles.
 */
package com.ixrozo.android.arch.di

import android.content.Intent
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
import com.ixrozo.android.arch.MainApplication
import core.common.feature.account.domain.auth.viewmodel.AuthViewModel
import lib.core.base.navigation.MainNavigator
import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.named
import app.feature.core.user.password.PasswordChangeViewModel
import app.feature.main.user.viewmodel.SettingAccountViewModel
import com.ixrozo.android.R
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.user.account.activity.SettingAccountActivity
import com.ixrozo.android.user.authorize.presentation.viewmodel.RegisterViewModel
import com.ixrozo.data.devicemanagement.api.DeviceManagementApi
import lib.core.api.ApiClient
import modules.core.main.handler.RegisterSuccessHandler
import module.shared.app.pin.viewmodel.PinViewModel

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
    // Bound under the Logger interface, so consumers must ask for Logger; a lookup by LogcatLogger
    // does not resolve.
    single<Logger> { LogcatLogger() }
    viewModel { PinViewModel(get()) }
    viewModel { AuthViewModel(get(), get()) }
    // Casts the Koin application to MainApplication to get its navigator, the same way coreModule
    // gets the recharge router.
    single { (androidApplication() as MainApplication).getNavigator(MainNavigator::class.java) }
    viewModel { SettingAccountViewModel(get()) }
    viewModel { PasswordChangeViewModel(get()) }
    viewModel { RegisterViewModel(get()) }
    viewModel { modules.core.main.domain.viewmodel.StoreSettingViewModel(get()) }
    factory { RegisterSuccessHandler(get(), get()) }
    factory { ApiClient.getInstance().create(DeviceManagementApi::class.java) }
    // A single, so its three strings are read from resources once, when first requested, and stay
    // in the locale active then; the button's CLEAR_TOP with SINGLE_TOP returns to an existing
    // account settings screen, closing the screens above it, instead of starting a second one.
    single(named("LOTTIE_CHANGE_PASSWORD_SUCCESS")) {
        LottieActivity.LottieViewEntity(
            "ChangePasswordSuccess", "lottie_forgotpassword.json", androidContext().getString(R.string.title_password_changed),
            androidContext().getString(R.string.description_password_changed), androidContext().getString(R.string.label_button_back)
        ) { it.context.startActivity(SettingAccountActivity.createIntent(it.context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)) }
    }
}
