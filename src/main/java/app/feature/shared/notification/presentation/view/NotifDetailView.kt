package app.feature.shared.notification.presentation.view

import android.app.Activity
import app.feature.shared.notification.presentation.model.NotifDetailViewModel
import com.ixrozo.android.arch.error.showErrorMessage

interface NotifDetailView {

    fun showNotification(viewModel: NotifDetailViewModel)

    fun showInitialLoading()

    fun showLoading(isLoading: Boolean)

    /**
     * By default the server's message (or a general one) on the screen that is this view.
     */
    fun showError(error: Throwable) {
        (this as? Activity)?.showErrorMessage(error)
    }
}
