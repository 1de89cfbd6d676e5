/*
 * Registers in Koin the view models, user status store and confirmation screens of the
 * nearby-agent directory.
 */
package com.ixrozo.android.arch.di

import com.ixrozo.android.base.LottieActivity.LottieViewEntity
import com.ixrozo.android.directory.viewmodel.NearbyViewModel
import com.ixrozo.android.payment.PaymentViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import shared.core.data.user.status.UserStatusStore
import app.common.core.domain.viewmodel.StoreSettingViewModel as ReportViewModel

/**
 * The nearby agents' directory: the search, asking for an agent point, reporting a shop.
 */
val directoryModule = module {
    viewModel { NearbyViewModel(get()) }
    viewModel { PaymentViewModel(get()) }
    // ReportViewModel is an import alias, so Koin keys this definition by the
    // StoreSettingViewModel class it names.
    viewModel { ReportViewModel(get()) }
    // A single, so every consumer shares one store.
    single { UserStatusStore(androidContext()) }
    // A factory under a qualifier, so each request builds a fresh entity and the consumer must use
    // this exact name; the trailing lambda is empty.
    factory(named("LOTTIE_ACCEPT_AGENT_REQUEST_SUCCESS")) {
        LottieViewEntity("Agen Terdekat", "lottie_thankyou.json", "Usulan Terkirim",
            "Terima kasih, kami akan mencari agen di sekitar lokasi Anda.", "KEMBALI") {}
    }
    factory(named("LOTTIE_REPORT_SHOP_SUCCESS")) {
        LottieViewEntity("Agen Terdekat", "lottie_thankyou.json", "Laporan Terkirim",
            "Terima kasih, laporan Anda tentang toko ini akan kami periksa.", "KEMBALI") {}
    }
}
