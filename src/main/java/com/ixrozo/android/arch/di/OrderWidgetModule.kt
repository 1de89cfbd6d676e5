package com.ixrozo.android.arch.di

import com.ixrozo.android.appwidget.OrderWidget
import com.ixrozo.android.appwidget.remoteview.OrderRemoteViewsService
import com.ixrozo.data.order.api.OrderApi
import core.modules.data.user.cache.UserPrefCache
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector
import org.koin.java.KoinJavaComponent

/**
 * Dagger's injectors for the home-screen order widget and its list service; what they inject
 * comes from the Koin definitions.
 */
@Module
abstract class OrderWidgetModule {

    @ContributesAndroidInjector
    abstract fun orderWidget(): OrderWidget

    @ContributesAndroidInjector
    abstract fun orderRemoteViewsService(): OrderRemoteViewsService

    @Module
    companion object {
        @JvmStatic
        @Provides
        fun userPrefCache(): UserPrefCache = KoinJavaComponent.get(UserPrefCache::class.java)

        @JvmStatic
        @Provides
        fun orderApi(): OrderApi = KoinJavaComponent.get(OrderApi::class.java)
    }
}
