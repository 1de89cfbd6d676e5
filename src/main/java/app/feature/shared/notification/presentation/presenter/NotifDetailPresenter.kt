/*
 * Fetches one notification through the agent API and drives an attached view: showLoading(true),
 * then showLoading(false) followed by showNotification or showError. Missing image, detail text
 * and action parameters become empty values. attachView has to come first, since every view call
 * is a safe call that does nothing without a view.
 */
package app.feature.shared.notification.presentation.presenter

import app.feature.shared.notification.presentation.model.NotifDetailViewModel
import app.feature.shared.notification.presentation.view.NotifDetailView
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.data.agent.AgentAPI
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Loads a notification for the view attached; a call still running when it detaches is dropped.
 */
class NotifDetailPresenter(private val agentApi: AgentAPI) {

    private var view: NotifDetailView? = null
    private val disposables = CompositeDisposable()

    fun attachView(view: NotifDetailView) {
        this.view = view
    }

    fun detachView() {
        // clear, unlike dispose, leaves the container usable, so a later attach can load again.
        disposables.clear()
        view = null
    }

    fun getNotificationDetail(id: Int) {
        view?.showLoading(true)
        // A missing body makes the !! throw inside map, so the error branch runs instead of the
        // success branch.
        disposables.add(agentApi.getNotifDetail(id).map { it.body()!! }.compose(IoThreadScheduler()).subscribe({
            view?.showLoading(false)
            view?.showNotification(NotifDetailViewModel(it.title, it.caption, it.imageUrl.orEmpty(), it.content,
                it.detailContent.orEmpty(), it.actionParams.orEmpty()))
        }, {
            view?.showLoading(false)
            view?.showError(it)
        }))
    }
}
