package com.ixrozo.android.arch.di

import com.ixrozo.android.base.LottieActivity.LottieViewEntity
import com.ixrozo.android.recharge.presentation.OneKlikViewModel
import com.ixrozo.data.payment.api.PaymentApi
import lib.core.api.ApiClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Cards and transfers: the debit cards' API and view model, and the screen a registered card ends on.
 */
val cardsModule = module {
    factory { ApiClient.getInstance().create(PaymentApi::class.java) }
    viewModel { OneKlikViewModel(get()) }
    factory(named("LOTTIE_ONEKLIK_SUCCESS_REGISTER")) {
        LottieViewEntity("Kartu Debit", "lottie_paymentsuccess.json", "Kartu Terdaftar",
            "Kartu debit Anda siap dipakai untuk membayar sekali klik.", "KEMBALI") {}
    }
}
