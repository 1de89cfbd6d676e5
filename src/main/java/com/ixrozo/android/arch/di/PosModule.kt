/*
 * Registers in Koin the point of sale's cart, its two APIs, the view models of its screens and a
 * duplicate-barcode screen.
 */
package com.ixrozo.android.arch.di

import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.pos.data.PosCart
import com.ixrozo.data.pos.CashierApi
import com.ixrozo.data.pos.PosApi
import lib.core.api.ApiClient
import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.named
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import shared.common.app.pos.viewmodel.PosItemViewModel

/**
 * The point of sale: the cart kept on the device, the API and the screens' view models.
 */
val posModule = module {
    // A single: all screens share one cart while the Koin container lives.
    single { PosCart() }
    factory { ApiClient.getInstance().create(PosApi::class.java) }
    factory { ApiClient.getInstance().create(CashierApi::class.java) }
    // Several BluetoothViewModel classes from different packages are registered here; Koin keys
    // them by class, so each needs its full name.
    viewModel { lib.core.main.pos.BluetoothViewModel(get(), get()) }
    viewModel { app.core.main.pos.BluetoothViewModel(get(), get()) }
    viewModel { PosItemViewModel(get()) }
    viewModel { pos.shop.core.stock.BluetoothViewModel(get()) }
    viewModel { app.feature.pos.cashier.BluetoothViewModel(get(), get(), androidApplication()) }
    viewModel { app.modules.pos.ppob.BluetoothViewModel(get()) }
    viewModel { app.common.feature.pos.BluetoothViewModel(get(), androidApplication()) }
    // Unlike the other confirmation entities, this one is a single, so every request gets the same
    // entity.
    single(named("LOTTIE_BARCODE_DUPLICATE")) {
        LottieActivity.LottieViewEntity(
            "barcode_duplicate", "lottie_barcodeduplicate.json", "Barcode Sudah Terdaftar",
            "Barang dengan barcode ini sudah ada di daftar barang Anda.", "KEMBALI"
        ) {}
    }
}
