package com.ixrozo.android.arch.di

import android.app.Application
import com.ixrozo.android.arch.MainApplication
import com.ixrozo.android.base.thirdparty.IxrozoFirebaseMessagingService
import com.ixrozo.data.agent.AgentAPI
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector
import lib.core.api.ApiClient
import lib.core.base.navigation.RechargeViewModel

/**
 * Dagger's part of the notifications: the push message service's injector, the agent API that the
 * notification screens take from the app's graph, and the router.
 */
@Module
abstract class SelfhelpDaggerModule {

    @ContributesAndroidInjector
    abstract fun messagingService(): IxrozoFirebaseMessagingService

    companion object {
        @Provides
        @JvmStatic
        fun agentApi(): AgentAPI = ApiClient.getInstance().create(AgentAPI::class.java)

        @Provides
        @JvmStatic
        fun router(application: Application): RechargeViewModel =
            (application as MainApplication).getNavigator(RechargeViewModel::class.java)
    }
}
