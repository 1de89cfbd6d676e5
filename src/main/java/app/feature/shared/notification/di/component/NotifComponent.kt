package app.feature.shared.notification.di.component

import app.feature.shared.notification.di.module.NotifModule
import app.feature.shared.notification.presentation.presenter.NotifDetailPresenter
import com.ixrozo.data.agent.AgentAPI
import dagger.Component

/**
 * What the notification screens take from the app's graph (the app's component is one).
 */
interface NotifRootModule {
    fun agentApi(): AgentAPI
}

@Component(dependencies = [NotifRootModule::class], modules = [NotifModule::class])
interface NotifComponent {
    fun notifDetailPresenter(): NotifDetailPresenter
}
