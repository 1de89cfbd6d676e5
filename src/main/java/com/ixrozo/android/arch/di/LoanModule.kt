/*
 * Registers in Koin the agent credit API, its terms view model, the agreement repository and four
 * named confirmation screens, and declares a Dagger injector for the loan document screen. The
 * success screen's button sends the user home, while the three locked states share one animation
 * and title and differ only in text.
 */
package com.ixrozo.android.arch.di

import android.content.Intent
import app.shared.common.repository.AgreementRepository
import com.ixrozo.android.base.LottieActivity.LottieViewEntity
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.loan.activity.LoanDocumentActivity
import com.ixrozo.android.loan.api.LoanfazzApi
import core.feature.loan.presentation.TermsViewModel
import dagger.Module
import dagger.android.ContributesAndroidInjector
import lib.core.api.ApiClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The agent credit: its API, its view model, and the status screens it ends on.
 */
val loanModule = module {
    factory { ApiClient.getInstance().create(LoanfazzApi::class.java) }
    viewModel { TermsViewModel(get(), get()) }
    single { AgreementRepository(androidContext()) }
    factory(named("LOTTIE_LOAN_SUCCESS")) {
        LottieViewEntity("Kredit Agen", "lottie_paymentsuccess.json", "Pengajuan Terkirim",
            "Pengajuan Kredit Agen Anda sedang diproses oleh penyedia pinjaman.", "KEMBALI KE BERANDA") {
            // NEW_TASK with CLEAR_TASK wipes the existing task, so the home screen becomes the
            // only activity and back cannot return to the loan flow.
            it.context.startActivity(HomeActivity.createIntent(it.context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
    // Registers one factory per pair; a consumer's named() string must match the key here exactly.
    listOf(
        "LOTTIE_LOAN_UNAVAIBLE" to "Kredit Agen belum tersedia untuk Anda.",
        "LOTTIE_KYC_FEATURE_LOCKED" to "Verifikasi identitas Anda untuk memakai Kredit Agen.",
        "LOTTIE_PREMIUM_FEATURE_LOCKED" to "Kredit Agen hanya untuk agen premium."
    ).forEach { (key, text) ->
        factory(named(key)) { LottieViewEntity("Kredit Agen", "lottie_maintenance.json", "Kredit Agen", text, "KEMBALI") {} }
    }
}

/**
 * Dagger's injector for the survey's documents screen (a form group screen; it injects nothing itself).
 */
@Module
abstract class LoanActivityModule {

    @ContributesAndroidInjector
    abstract fun documentActivity(): LoanDocumentActivity
}
