/*
 * Shows one notification's detail: title, caption, an optional image, an HTML body and an optional
 * tappable "more detail" row. A Dagger component, built lazily from the app-wide component,
 * supplies the presenter. onStart attaches this view and requests the notification whose id came
 * through createIntent, and onStop detaches it, so the load runs again each time the screen
 * returns to the foreground. The presenter reports back through showLoading, showNotification or
 * showInitialLoading, and the last of these swaps the card for an error state whose retry runs the
 * load again.
 */
package com.ixrozo.android.notification.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.feature.shared.navigation.ActionRouter
import app.feature.shared.notification.di.component.DaggerNotifComponent
import app.feature.shared.notification.di.component.NotifComponent
import app.feature.shared.notification.di.module.NotifModule
import app.feature.shared.notification.presentation.model.NotifDetailViewModel
import app.feature.shared.notification.presentation.view.NotifDetailView
import com.bumptech.glide.Glide
import com.ixrozo.android.R
import com.ixrozo.android.arch.extensions.appComponent
import com.ixrozo.android.arch.extension.hideError as hideErrorState
import com.ixrozo.android.arch.extension.hideLoading as hideLoadingState
import com.ixrozo.android.arch.extension.showError as showErrorState
import com.ixrozo.android.arch.extension.showLoading as showLoadingState
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.BaseActivity2
import core.common.base.navigation.ViewModelFactory

class NotifDetailActivity : BaseActivity2(), NotifDetailView {

    companion object IntentFactory {

        fun createIntent(context: Context, notificationId: Int) =
                Intent(context, NotifDetailActivity::class.java).apply {
                    putExtra("NOTIFICATION_ID", notificationId)
                }
    }


    /**
     * Built once, on first use of component, by joining NotifModule to the component that
     * appComponent() returns.
     */
    private val lazyComponent = lazy {
        DaggerNotifComponent
                .builder()
                .notifRootModule(appComponent())
                .notifModule(NotifModule())
                .build()
    }

    val component: NotifComponent by lazyComponent

    /**
     * The first access of presenter also forces the component to be built.
     */
    private val lazyPresenter = lazy {
        component.notifDetailPresenter()
    }

    val presenter by lazyPresenter

    private fun loadNotification() {
        // A missing extra reads as -1, and an id of -1 passed to createIntent takes the same error
        // path.
        val notificationId = intent.getIntExtra("NOTIFICATION_ID", -1)

        if (notificationId != -1) {
            // The view is attached before the request so that results from it can reach this
            // activity.
            presenter.attachView(this)
            presenter.getNotificationDetail(notificationId)
        } else {
            showError(RuntimeException("Open order detail activity without order Id"))
        }
    }

    override fun showNotification(viewModel: NotifDetailViewModel) {

        findViewById<TextView>(R.id.text_view_notif_title).text = viewModel.title

        findViewById<TextView>(R.id.text_view_notif_caption).text = ActivityUtils.formatCaption(viewModel.caption, this)

        // If imageUrl is empty, the image view is set to GONE so it takes no layout space.
        // Otherwise Glide loads the URL into it, with the load bound to this activity's lifecycle.
        if(viewModel.imageUrl != "") { findViewById<ImageView>(R.id.image_view_notif_image).let {
            Glide.with(this@NotifDetailActivity)
                    .load(viewModel.imageUrl)
                    .into(it)
        }


        } else {
            findViewById<ImageView>(R.id.image_view_notif_image).let {
                it.visibility = View.GONE
            }
        }

        // The content is parsed as HTML, so markup in it is rendered as styled text rather than
        // shown raw.
        findViewById<TextView>(R.id.text_view_notif_content).text = Html.fromHtml(viewModel.content)

        // If detailContent is empty, both the more-detail row and its separator line are hidden.
        // The click listener below is still set on the hidden row.
        if(viewModel.detailContent != "") {
            findViewById<TextView>(R.id.text_view_detail_content).apply {
                text = viewModel.detailContent
            }
        } else {
            findViewById<LinearLayout>(R.id.linear_layout_more_detail).apply {
                visibility = View.GONE
            }
            findViewById<View>(R.id.view_separator_line_more_detail).apply {
                visibility = View.GONE
            }
        }

        // Opens the screen described by the notification's action parameters
        findViewById<LinearLayout>(R.id.linear_layout_more_detail).setOnClickListener {
            // Empty actionParams make a tap do nothing. Otherwise ActionRouter builds the target
            // intent from them.
            if(!viewModel.actionParams.isEmpty())
                startActivity(ActionRouter.createIntent(viewModel.actionParams, this@NotifDetailActivity, ViewModelFactory(application)))
        }
    }

    override fun showInitialLoading() {

        // Hides the detail card so that only the error state shows in the parent frame.
        findViewById<CardView>(R.id.card_notif_detail).visibility = View.GONE

        findViewById<FrameLayout>(R.id.parent_layout_notif_detail).showErrorState {
            // Retry clears the error, shows the card again and runs the same load that onStart
            // uses.
            onRetry {
                findViewById<FrameLayout>(R.id.parent_layout_notif_detail).hideErrorState()
                findViewById<CardView>(R.id.card_notif_detail).visibility = View.VISIBLE
                loadNotification()
            }
        }

    }

    override fun showLoading(isLoading: Boolean) {
        // The base handling runs first, then the default detail loading layout is laid over the
        // parent frame or removed from it.
        super.showLoading(isLoading)
        findViewById<FrameLayout>(R.id.parent_layout_notif_detail).apply {
            if (isLoading) {
                showLoadingState(
                        R.layout.layout_loading_default_detail
                )
            } else {
                hideLoadingState()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)
        // The root layout is passed to the base class only after setContentView, because
        // findViewById needs the inflated layout.
        setRootLayout(findViewById<FrameLayout>(R.id.parent_layout_notif_detail))
    }

    override fun onStart() {
        super.onStart()
        loadNotification()
    }

    override fun onStop() {
        super.onStop()
        // Each stop detaches the view, which pairs with the attach that loadNotification makes on
        // every start.
        presenter.detachView()
    }

    override fun getScreenName(): String {
        return "NotifDetailActivity"
    }
}
