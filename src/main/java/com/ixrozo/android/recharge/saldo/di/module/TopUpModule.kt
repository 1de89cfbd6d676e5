package com.ixrozo.android.recharge.saldo.di.module

import com.ixrozo.data.wallet.api.WalletApi
import dagger.Module
import dagger.Provides
import lib.core.api.ApiClient

/**
 * What the wallet top-up needs: the wallet API on the app's one client.
 */
@Module
class TopUpModule {

    @Provides
    fun walletApi(): WalletApi = ApiClient.getInstance().create(WalletApi::class.java)
}
