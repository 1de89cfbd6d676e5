/*
 * Home-screen widget with one tap target that sends a broadcast back to this provider. onUpdate
 * wires the click through the companion's updateWidget, and onReceive handles the resulting update
 * action by opening one of three screens. An empty or missing token makes the tap do nothing. A
 * set dormant flag opens the locked screen, and any other token opens mobile prepaid recharge. An
 * InvalidAuthHeaderError opens the splash screen instead.
 */
package com.ixrozo.android.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.ixrozo.android.R
import com.ixrozo.android.home.activity.DormantLockedActivity
import com.ixrozo.android.recharge.mobile.activity.RechargeMobilePrepaidActivity
import com.ixrozo.android.splash.presentation.activity.SplashActivity
import com.ixrozo.common.error.http.InvalidAuthHeaderError
import core.modules.data.user.cache.UserPrefCache
import app.module.main.store.preference.DormantPreferences as DormantPref
import dagger.android.AndroidInjection
import javax.inject.Inject

class BuyWidget : AppWidgetProvider() {

    companion object {
        val updateAction: String
            get() = "UpdateAction"

        /**
         * Builds an explicit broadcast back to BuyWidget carrying the update action and binds it
         * to the widget root's click. Targeting a ComponentName applies the views to every
         * instance of this provider.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: ComponentName) {
            val updateIntent = Intent(context, BuyWidget::class.java).apply {
                action = BuyWidget.updateAction
            }

            // With request code 0 and no flags, an equal intent gets back any existing
            // PendingIntent unchanged.
            val updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0)

            val views = RemoteViews(context.packageName, R.layout.layout_buy_widget).apply {
                setOnClickPendingIntent(R.id.rl_widget_buy, updatePendingIntent)
            }

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    @Inject
    lateinit var userPrefCache: UserPrefCache

    @Inject
    lateinit var dormantPref: DormantPref

    override fun onEnabled(context: Context) {

    }

    override fun onReceive(context: Context, intent: Intent) {
        // Injection must come before any use of the lateinit fields below.
        AndroidInjection.inject(this, context)
        // The base class dispatches the standard widget actions, such as update to onUpdate. The
        // custom action is handled only by the check below.
        super.onReceive(context, intent)

        if (intent.action == BuyWidget.updateAction) {
            // Any InvalidAuthHeaderError thrown in this block, while reading the token or the
            // dormant flag or while starting a screen, lands in the catch below.
            try {
                val token = userPrefCache.authToken
                if (!token.isNullOrEmpty()) {
                    if (dormantPref.isDormant) {
                        // from a receiver's context a screen starts in a task of its own
                        context.startActivity(DormantLockedActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

                    } else {
                        val rechargeMobilePrepaidActivity = RechargeMobilePrepaidActivity.createIntent(context, "mobile", null)
                        // NEW_TASK is needed to start a screen from outside an activity.
                        // CLEAR_TASK drops the existing task, so the recharge screen becomes its
                        // root.
                        rechargeMobilePrepaidActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        context.startActivity(rechargeMobilePrepaidActivity)
                    }
                }

            } catch (ignored: InvalidAuthHeaderError) {
                val splashIntent = Intent(context, SplashActivity::class.java)
                splashIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(splashIntent)
            }
        }
    }

    /**
     * Ignores appWidgetIds and redraws all instances through the component name.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val appWidgetComponentName = ComponentName(context, BuyWidget::class.java)
        updateWidget(context, appWidgetManager, appWidgetComponentName)
    }

    override fun onDisabled(context: Context) {

    }
}
