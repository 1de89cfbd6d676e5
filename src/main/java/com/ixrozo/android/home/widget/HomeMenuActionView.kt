/*
 * Shows a home menu action with an unread-notification marker, which a notification helper drives
 * only when the view is hosted in a BaseActivity.
 */
package com.ixrozo.android.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity
import kotlinx.android.synthetic.main.action_view_home_menu.view.unread_notification_icon
import lib.android.app.notification.helper.NotificationHelper
import lib.android.core.view.inflateLayout

class HomeMenuActionView : ConstraintLayout {

    /**
     * Built on first access and null outside a BaseActivity, so every later call is skipped. The
     * callback shows the marker when there is unread content and removes it from layout otherwise.
     */
    private val notificationHelperLazy: Lazy<NotificationHelper?> = lazy {
        (context as? BaseActivity)?.let {
            NotificationHelper(it) { hasUnread ->
                unread_notification_icon.visibility = if (hasUnread) View.VISIBLE else View.GONE
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        inflateLayout(R.layout.action_view_home_menu, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs once inflation finishes and again on each setActivated call.
        notificationHelper?.l()
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        notificationHelper?.l()
    }

    private val notificationHelper by notificationHelperLazy
}
