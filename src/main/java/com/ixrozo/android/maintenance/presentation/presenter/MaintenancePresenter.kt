package com.ixrozo.android.maintenance.presentation.presenter

import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.maintenance.presentation.view.MaintenanceView
import com.ixrozo.common.error.http.MaintenanceError
import com.ixrozo.data.agent.AgentAPI
import io.reactivex.rxjava3.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Asks the server whether it is still under maintenance: as long as it answers so, the view waits;
 * any other answer (the app's configuration, or another error) means it is back.
 */
class MaintenancePresenter @Inject constructor(private val agentApi: AgentAPI) {

    private var view: MaintenanceView? = null
    private val disposables = CompositeDisposable()

    fun attachView(view: MaintenanceView) {
        this.view = view
    }

    fun detachView() {
        disposables.clear()
        view = null
    }

    fun checkStatus() {
        disposables.add(agentApi.getConfig().compose(IoThreadScheduler()).subscribe(
            { view?.openNextScreen() },
            { if (it is MaintenanceError) view?.startCountdown() else view?.openNextScreen() }
        ))
    }
}
