package app.common.core.maintenance.di

import com.ixrozo.android.arch.di.ActivityModule
import com.ixrozo.android.maintenance.presentation.presenter.MaintenancePresenter
import com.ixrozo.data.agent.AgentAPI
import dagger.Component
import dagger.Module
import dagger.Provides
import org.koin.java.KoinJavaComponent

/**
 * What a screen of the app's base needs from the app: its API, the one that Koin hands out.
 */
@Module
class BaseActivityModule {

    @Provides
    fun agentApi(): AgentAPI = KoinJavaComponent.get(AgentAPI::class.java)
}

/**
 * The maintenance screen's graph: its presenter.
 */
@Component(modules = [ActivityModule::class, BaseActivityModule::class])
interface MaintenanceComponent {

    fun presenter(): MaintenancePresenter
}
