package com.ixrozo.android.arch.di

import com.app.features.coupon.CouponViewModel
import com.ixrozo.android.paylater.PayLaterViewModel
import com.ixrozo.data.cashout.api.CashoutApi
import lib.core.api.ApiClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Coupons: picking one for an order, entering a code, using one; the bundles for sale, buying one,
 * the coupons held (the APIs from the order, recharge and core modules); pay later's withdrawals and
 * repayments.
 */
val couponModule = module {
    viewModel { CouponViewModel(get()) }
    viewModel { n.module.app.couponuse.CouponDetailViewModel(get()) }
    viewModel { core.shared.main.coupon.viewmodel.CouponDetailViewModel(get(), get(), get(), androidContext()) }
    factory { ApiClient.getInstance().create(CashoutApi::class.java) }
    viewModel { PayLaterViewModel(get(), get(), get()) }
}
