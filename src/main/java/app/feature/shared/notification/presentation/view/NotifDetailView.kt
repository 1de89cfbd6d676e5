package app.feature.shared.notification.presentation.view

import app.feature.shared.notification.presentation.model.NotifDetailViewModel

interface NotifDetailView {

    fun showNotification(viewModel: NotifDetailViewModel)

    fun showInitialLoading()

    fun showLoading(isLoading: Boolean)

    fun showError(error: Throwable)
}
