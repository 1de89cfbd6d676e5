/*
 * Sets up the application process: it builds a Dagger component and starts a Koin container, then
 * runs the remaining startup steps in a fixed order in onCreate. Koin starts first so that
 * Koin-resolved fields such as networkChecker can be read. Dagger fills staticVariableHandler
 * during super.onCreate, so the steps that read it come afterwards. Two navigators are fetched
 * once from NavigatorProvider when the object is constructed, and getNavigator hands them out by
 * class key.
 */
package com.ixrozo.android.arch

import android.content.Context
import android.net.ConnectivityManager
import androidx.multidex.MultiDex
import com.google.firebase.FirebaseApp
import com.ixrozo.android.arch.di.AppComponent
import com.ixrozo.android.arch.di.AppModule
import com.ixrozo.android.arch.di.DaggerAppComponent
import com.raizlabs.android.dbflow.config.FlowLog
import com.raizlabs.android.dbflow.config.FlowManager
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import javax.inject.Inject
import lib.core.api.ApiClient
import lib.core.base.CoreInitializer
import lib.core.base.navigation.MainNavigator
import lib.core.base.navigation.MainNavigatorImpl
import lib.core.base.navigation.NavigatorProvider
import lib.core.base.navigation.RechargeViewModel
import lib.core.base.navigation.RouterNavigator
import lib.core.data.local.StaticVariableHandler
import lib.core.data.local.database.DatabaseInitializer
import lib.core.network.connection.checker.NetworkChecker
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.logger.EmptyLogger

open class MainApplication : DaggerApplication(), AppComponentProvider {
    @Inject lateinit var staticVariableHandler: StaticVariableHandler

    private val mainNavigator: MainNavigatorImpl
    private val routerNavigator: RouterNavigator
    /**
     * The safe cast yields null if the service is not a ConnectivityManager, and that null is
     * passed unchanged to the Dagger builder.
     */
    private val connectivityManager: ConnectivityManager? by lazy {
        getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    /**
     * Built lazily on first access; applicationInjector and getAppComponent both return this same
     * single instance.
     */
    private val component: AppComponent by lazy {
        DaggerAppComponent.builder()
                .application(this)
                .connectivityManager(connectivityManager)
                .build()
    }

    /**
     * Resolved from Koin on first read in registerNetworkCallback, which only works once startKoin
     * has run.
     */
    private val networkChecker: NetworkChecker by inject()

    init {
        val provider = NavigatorProvider
        mainNavigator = provider.provideMainNavigator()
        routerNavigator = provider.provideRouterNavigator()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes in secondary dex files can load during
        // startup.
        MultiDex.install(this)
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        return component
    }

    override fun getAppComponent(): AppComponent {
        return component
    }

    override fun onCreate() {
        initKoin()
        super.onCreate()
        initPlaceholder()
        registerNetworkCallback()
        initPersistence()
        initFirebase()
        // Must stay after super.onCreate, because staticVariableHandler is an injected lateinit
        // and reading it earlier throws.
        initStaticVariableHandler()
        CoreInitializer.initialize(this)
    }

    private fun initPlaceholder() {
    }

    private fun registerNetworkCallback() {
        networkChecker.register(this)
    }

    private fun initPersistence() {
        FlowManager.init(this)
        FlowLog.setMinimumLoggingLevel(FlowLog.Level.D)
        DatabaseInitializer.init(this)
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
    }

    private fun initKoin() {
        startKoin {
            androidContext(this@MainApplication)
            logger(EmptyLogger())
            modules(AppModule.provideModules())
        }
    }

    private fun initStaticVariableHandler() {
        ApiClient.run {
            initialize(this@MainApplication)
            getInstance().run {
                // Replaces the client's config with a copy whose first constructor property is the
                // handler's baseUrl; the other properties are kept.
                this.config = config.copy(staticVariableHandler.config.baseUrl)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getNavigator(clazz: Class<T>): T {
        // Matches by exact Class equality, so subclasses or interfaces other than these two keys
        // throw. The RechargeViewModel key returns routerNavigator, and the unchecked cast to T is
        // not checked at this point.
        return when (clazz) {
            MainNavigator::class.java -> {
                mainNavigator
            }
            RechargeViewModel::class.java -> {
                routerNavigator
            }
            else -> {
                throw RuntimeException("Navigator Not Implemented")
            }
        } as T
    }
}
