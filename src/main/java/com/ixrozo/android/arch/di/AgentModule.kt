/*
 * Registers in Koin the preferences, API proxies and view models behind the agent's screens, and
 * declares for Dagger the agent activities that it injects. The two preference files are single
 * instances of the same type, told apart only by their qualifiers, while every API is a factory
 * that asks ApiClient to create it on each resolution. Each view model's get() calls resolve by
 * type across all the modules listed in AppModule, so a constructor argument resolves only if one
 * of those modules defines it.
 */
package com.ixrozo.android.arch.di

import android.content.Context
import com.ixrozo.android.directory.DirectoryApi
import com.ixrozo.android.directory.viewmodel.DirectoryViewModel
import com.ixrozo.android.directory.viewmodel.ProductViewModel
import com.ixrozo.android.directory.viewmodel.StoreProductViewModel
import com.ixrozo.android.user.authorize.presentation.viewmodel.AuthorizeViewModel
import com.ixrozo.data.cashback.CashbackApi
import core.module.common.cashback.MutationViewModel
import app.modules.agent.level.fragment.LevelCatalog
import com.ixrozo.data.agent.AgentLevelApi
import lib.core.api.ApiClient
import shared.modules.agent.dashboard.viewmodel.SuperDashboardViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.modules.agent.level.viewmodel.LevelViewModel
import base.module.agent.presentation.viewmodel.TermsViewModel
import com.ixrozo.android.agent.activity.UpgradeSuperFormActivity
import com.ixrozo.android.agent.activity.PremiumClaimRewardActivity
import com.ixrozo.android.agent.activity.RecipientFormActivity
import com.ixrozo.android.agent.activity.RecipientFormConfirmationActivity
import com.ixrozo.android.agent.activity.TermsAndConditionClaimPremiumRewardActivity
import app.modules.agent.premium.viewmodel.DashboardViewModel
import app.core.agent.domain.viewmodel.PremiumRewardViewModel
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * The agent's own screens: dormant status, agreements, verifications, levels and dashboards.
 */
val agentModule = module {
    // Read outside Koin by RechargeInjectorModule through KoinJavaComponent with this same
    // qualifier, so renaming it here breaks the buy widget's injection.
    single(named("DORMANT_PREF")) { androidContext().getSharedPreferences("dormant_pref", Context.MODE_PRIVATE) }
    // Also read by homeModule's view model; both preference files share one type, so consumers
    // must ask with the qualifier.
    single(named("TUTORIAL_PREF")) { androidContext().getSharedPreferences("tutorials", Context.MODE_PRIVATE) }
    // The second argument is the tutorial preferences fetched by qualifier; the first resolves by
    // type.
    viewModel { app.module.main.store.viewmodel.StoreSettingViewModel(get(), get(named("TUTORIAL_PREF"))) }
    // Several StoreSettingViewModel classes from different packages are registered in this file;
    // each is a distinct type to Koin, hence the fully qualified names.
    viewModel { lib.common.feature.domain.viewmodel.StoreSettingViewModel(get(), get()) }
    viewModel { app.core.main.store.setting.StoreSettingViewModel(get()) }
    factory { ApiClient.getInstance().create(AgentLevelApi::class.java) }
    viewModel { SuperDashboardViewModel(get(), get()) }
    viewModel { LevelCatalog.LevelDetailViewModel(get()) }
    factory { ApiClient.getInstance().create(DirectoryApi::class.java) }
    factory { ApiClient.getInstance().create(CashbackApi::class.java) }
    viewModel { shared.core.feature.domain.viewmodel.StoreSettingViewModel(get()) }
    viewModel { com.ixrozo.android.agent.viewmodel.StoreSettingViewModel(get()) }
    viewModel { AuthorizeViewModel(get()) }
    viewModel { DirectoryViewModel(get(), get()) }
    viewModel { ProductViewModel(get(), get()) }
    viewModel { StoreProductViewModel(get(), get()) }
    viewModel { MutationViewModel(get()) }
    viewModel { LevelViewModel(get()) }
    viewModel { TermsViewModel(get(), get(), get()) }
    viewModel { DashboardViewModel(get()) }
    viewModel { app.core.feature.data.viewmodel.StoreSettingViewModel(get()) }
    viewModel { PremiumRewardViewModel(get(), get()) }
}

/**
 * Dagger's injectors for the agent's screens that Dagger starts (their view model factory comes
 * from [ViewModelFactoryModule]).
 */
@Module
abstract class AgentActivityModule {

    /**
     * Each of these makes Dagger generate a subcomponent that injects the activity's members when
     * the activity asks dagger.android to inject it.
     */
    @ContributesAndroidInjector
    abstract fun upgradeSuperFormActivity(): UpgradeSuperFormActivity

    @ContributesAndroidInjector
    abstract fun premiumClaimRewardActivity(): PremiumClaimRewardActivity

    @ContributesAndroidInjector
    abstract fun recipientFormActivity(): RecipientFormActivity

    @ContributesAndroidInjector
    abstract fun recipientFormConfirmationActivity(): RecipientFormConfirmationActivity

    @ContributesAndroidInjector
    abstract fun termsClaimPremiumRewardActivity(): TermsAndConditionClaimPremiumRewardActivity
}
