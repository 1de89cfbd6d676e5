/*
 * Registers in Koin the verification form repository, its two view models and the success screen,
 * and declares Dagger injectors for the four verification activities. The repository is a single,
 * so the document and field screens work on one shared instance. The success entity's button
 * starts the intent from getKycIntent on the recharge router that coreModule defines.
 */
package com.ixrozo.android.arch.di

import android.content.Intent
import app.module.main.verification.VerificationFormRepository
import app.module.main.verification.document.viewmodel.DocumentListViewModel
import app.module.main.verification.field.viewmodel.FormFieldViewModel
import com.ixrozo.android.R
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.verification.activity.VerificationConfirmationActivity
import com.ixrozo.android.verification.activity.VerificationDocumentActivity
import com.ixrozo.android.verification.activity.VerificationFieldActivity
import com.ixrozo.android.verification.activity.VerificationFormFieldActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The verification (KYC): the form being filled and its view models, and its success screen.
 */
val verificationModule = module {
    single { VerificationFormRepository() }
    viewModel { DocumentListViewModel(get(), get()) }
    viewModel { FormFieldViewModel(get()) }
    single(named("LOTTIE_VERIFICATION_SUCCESS")) {
        // Resolved once, when the entity is first created; the lambda below keeps this router.
        val router = get<RechargeViewModel>()
        // run makes the application context the receiver, so getString reads the verification
        // strings from it.
        androidContext().run {
            // CLEAR_TOP with SINGLE_TOP brings back an open instance of the target activity and
            // closes everything above it rather than stacking a new one.
            LottieActivity.LottieViewEntity(
                "Verification Success", "lottie_verification_success.json", getString(R.string.title_verification_success),
                getString(R.string.label_verification_success), getString(R.string.label_verification_success_button)
            ) { it.context.startActivity(router.getKycIntent(it.context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)) }
        }
    }
}

/**
 * Dagger's injectors for the verification screens (their view model factory comes from
 * [ViewModelFactoryModule]).
 */
@Module
abstract class VerificationActivityModule {

    @ContributesAndroidInjector
    abstract fun documentActivity(): VerificationDocumentActivity

    @ContributesAndroidInjector
    abstract fun fieldActivity(): VerificationFieldActivity

    @ContributesAndroidInjector
    abstract fun formFieldActivity(): VerificationFormFieldActivity

    @ContributesAndroidInjector
    abstract fun confirmationActivity(): VerificationConfirmationActivity
}
