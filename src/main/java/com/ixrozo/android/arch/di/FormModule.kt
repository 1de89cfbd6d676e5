/*
 * Registers in Koin the appeal and survey APIs, created by ApiClient on each resolution, and the
 * two view models that take them by type.
 */
package com.ixrozo.android.arch.di

import app.feature.core.form.appeal.viewmodel.AppealViewModel
import com.ixrozo.android.form.api.FormApi
import com.ixrozo.android.form.appeal.api.AppealFormAPI
import com.ixrozo.android.form.group.viewmodel.SurveyFormViewModel
import lib.core.api.ApiClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Forms: the blocked account's appeal and the surveys.
 */
val formModule = module {
    factory { ApiClient.getInstance().create(AppealFormAPI::class.java) }
    factory { ApiClient.getInstance().create(FormApi::class.java) }
    // Arguments resolve by type from any module that AppModule lists.
    viewModel { AppealViewModel(get(), get()) }
    viewModel { SurveyFormViewModel(get(), get()) }
}
