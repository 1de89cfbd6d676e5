/*
 * Builds the notification detail presenter from the agent API that NotifComponent gets through
 * NotifRootModule.
 */
package app.feature.shared.notification.di.module

import app.feature.shared.notification.presentation.presenter.NotifDetailPresenter
import com.ixrozo.data.agent.AgentAPI
import dagger.Module
import dagger.Provides

@Module
class NotifModule {

    @Provides
    fun notifDetailPresenter(agentApi: AgentAPI) = NotifDetailPresenter(agentApi)
}
