/*
 * Home-screen widget that lists orders through OrderRemoteViewsService and sends taps back to this
 * provider as broadcasts. updateWidget builds the layout. It adds a remote list adapter, a click
 * template for list rows, a refresh button that re-sends the widget update action, and a
 * not-logged-in label whose visibility follows isLoggedIn. onReceive branches on the action. A row
 * tap opens order detail, and a label tap opens the splash screen. An update re-checks the auth
 * token and refreshes the list data. The login action redraws the widget as logged out.
 */
package com.ixrozo.android.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.ixrozo.android.R
import com.ixrozo.android.appwidget.remoteview.OrderRemoteViewsService
import com.ixrozo.android.order.detail.presentation.activity.OrderDetailFromListActivity
import com.ixrozo.android.splash.presentation.activity.SplashActivity
import com.ixrozo.common.error.http.InvalidAuthHeaderError
import core.modules.data.user.cache.UserPrefCache
import dagger.android.AndroidInjection
import javax.inject.Inject

class OrderWidget : AppWidgetProvider() {

    companion object {
        val loginAction: String
            get() = "LoginAction"

        val loginClickAction: String
            get() = "LoginClick"

        val orderListClickAction: String
            get() = "OrderListClick"

        val orderIdExtra: String
            get() = "OrderId"

        /**
         * Every intent targets this provider explicitly, except the adapter intent, which binds
         * the list to the service that supplies row views.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: ComponentName, isLoggedIn: Boolean) {
            //List Clicked
            val listClickIntent = Intent(context, OrderWidget::class.java).setAction(OrderWidget.orderListClickAction)

            //Remote Viewes Service
            val orderIntent = Intent(context, OrderRemoteViewsService::class.java)

            //Refresh
            val updateIntent = Intent(context, OrderWidget::class.java).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)

            //Logged ClickIntent
            val loggedClickIntent = Intent(context, OrderWidget::class.java).setAction(OrderWidget.loginClickAction)

            // All three PendingIntents use request code 0 but stay distinct because their actions
            // differ. The update one uses FLAG_UPDATE_CURRENT, so an existing match takes this
            // intent's extras.
            val listClickPendingIntent = PendingIntent.getBroadcast(context, 0, listClickIntent, 0)
            val updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val logginClickPendingIntent = PendingIntent.getBroadcast(context, 0, loggedClickIntent, 0)

            val view = RemoteViews(context.packageName, R.layout.layout_order_widget).apply {
                setRemoteAdapter(R.id.lv_order, orderIntent)
                // Rows get no PendingIntent of their own. A row's fill-in intent is merged into
                // this template, so the tapped row's extras reach onReceive under
                // orderListClickAction.
                setPendingIntentTemplate(R.id.lv_order, listClickPendingIntent)
                setViewVisibility(R.id.tv_not_login, if (isLoggedIn) View.GONE else View.VISIBLE)
                setOnClickPendingIntent(R.id.iv_order_refresh, updatePendingIntent)
                setOnClickPendingIntent(R.id.tv_not_login, logginClickPendingIntent)
            }

            appWidgetManager.updateAppWidget(appWidgetId, view)
        }
    }

    @Inject
    lateinit var userPrefCache: UserPrefCache

    override fun onEnabled(context: Context) {
    }

    override fun onReceive(context: Context, intent: Intent) {
        AndroidInjection.inject(this, context)
        // AppWidgetProvider calls onUpdate only when an update intent carries widget ids. The
        // refresh and service broadcasts built here carry none, so for them only the update branch
        // below runs.
        super.onReceive(context, intent)

        if (intent.action == orderListClickAction) {
            // getStringExtra returns null when the row supplied no id, and that value is passed on
            // as is.
            val orderId = intent.getStringExtra(OrderWidget.orderIdExtra)

            val detailOrderIntent = OrderDetailFromListActivity.newIntent(context, orderId)
            detailOrderIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(detailOrderIntent)

        } else if (intent.action == OrderWidget.loginClickAction) {
            val splashIntent = Intent(context, SplashActivity::class.java)
            splashIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(splashIntent)

        } else if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            val appWidgetManagerInstance = AppWidgetManager.getInstance(context)
            val appWidgetComponentName = ComponentName(context, OrderWidget::class.java)
            try {
                val token = userPrefCache.authToken
                // With an empty or missing token nothing is redrawn, so the widget keeps whatever
                // state it last showed.
                if (!token.isNullOrEmpty()) {
                    OrderWidget.updateWidget(context, appWidgetManagerInstance, appWidgetComponentName, true)
                    // Asks every instance's list to re-query its factory for fresh rows.
                    appWidgetManagerInstance.notifyAppWidgetViewDataChanged(appWidgetManagerInstance.getAppWidgetIds(appWidgetComponentName), R.id.lv_order)
                }
            } catch (ignored: InvalidAuthHeaderError) {
                ignored.printStackTrace()
                // On an invalid auth header, all instances are redrawn with the not-logged-in
                // label visible.
                OrderWidget.updateWidget(context, appWidgetManagerInstance, appWidgetComponentName, false)
            }

        } else if (intent.action == OrderWidget.loginAction) {
            val appWidgetComponentName = ComponentName(context, OrderWidget::class.java)
            val appWidgetManagerInstance = AppWidgetManager.getInstance(context)

            // Sent by the service's refreshWidget. It shows the logged-out state without checking
            // the token.
            OrderWidget.updateWidget(context, appWidgetManagerInstance, appWidgetComponentName, false)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        val appWidgetComponentName = ComponentName(context, OrderWidget::class.java)
        // Draws with the login label hidden whatever the token is. Only a later update or login
        // broadcast can show the label.
        OrderWidget.updateWidget(context, appWidgetManager, appWidgetComponentName, true)
    }

    override fun onDisabled(context: Context) {

    }


}
