package com.ixrozo.android.recharge.saldo.di.component

import com.ixrozo.android.arch.di.ActivityModule
import com.ixrozo.android.recharge.saldo.di.module.TopUpModule
import com.ixrozo.android.recharge.topup.presentation.fragment.TopUpSaldoFragment
import dagger.Component

/**
 * The wallet top-up's graph, built by its activity and read by its fragment.
 */
@Component(modules = [ActivityModule::class, TopUpModule::class])
interface TopUpComponent {

    fun inject(fragment: TopUpSaldoFragment)
}
