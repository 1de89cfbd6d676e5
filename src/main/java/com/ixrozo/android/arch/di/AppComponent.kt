/*
 * Builds the Dagger graph that injects MainApplication, combining the injector and provider
 * modules listed in the component annotation.
 */
package com.ixrozo.android.arch.di

import android.app.Application
import android.net.ConnectivityManager
import androidx.annotation.Nullable
import com.ixrozo.android.arch.MainApplication
import app.feature.shared.notification.di.component.NotifRootModule
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

/**
 * The app's Dagger graph: injects the application and the components that Dagger starts.
 */
@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, ViewModelFactoryModule::class, AppealFormModule::class, VerificationActivityModule::class, LoanActivityModule::class, OrderWidgetModule::class, SelfhelpDaggerModule::class, DebtDaggerModule::class, RechargeInjectorModule::class, AgentActivityModule::class])
interface AppComponent : AndroidInjector<MainApplication>, NotifRootModule {

    /**
     * The application bound here is what SelfhelpDaggerModule's router casts to MainApplication,
     * so a different Application subclass would fail at that cast.
     */
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        /**
         * Marked nullable, so null may be passed, and whatever injects ConnectivityManager must
         * handle it being absent.
         */
        @BindsInstance
        fun connectivityManager(@Nullable connectivityManager: ConnectivityManager?): Builder

        fun build(): AppComponent
    }
}
