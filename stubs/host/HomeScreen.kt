/*
 * Stand-in for the launcher's home screen (stubs/host), not part of the app: it holds the home-screen order widget for
 * the walk's order-widget steps. Robolectric's AppWidgetManager places a widget (its provider gets APPWIDGET_UPDATE
 * with the widget's id) and shows what the provider sends to that id, but drops what it sends to its ComponentName and
 * its lists' "data changed"; this shadow (named in Walk's @Config) hands both to the placed widgets. A list's rows are
 * asked of the widget's RemoteViewsService through the binder that its onBind returns, as the system asks them.
 */
package stubs.host

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.RemoteViews
import com.android.internal.widget.IRemoteViewsFactory
import com.ixrozo.android.R
import com.ixrozo.android.appwidget.OrderWidget
import com.ixrozo.android.appwidget.remoteview.OrderRemoteViewsService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppWidgetManager

@Implements(AppWidgetManager::class)
class HomeScreen : ShadowAppWidgetManager() {
    @Implementation
    fun updateAppWidget(provider: ComponentName, views: RemoteViews) = updateAppWidget(getAppWidgetIds(provider), views)

    /** The widgets' lists read their rows again. */
    @Implementation
    fun notifyAppWidgetViewDataChanged(ids: IntArray, viewId: Int) =
        ids.forEach { (getViewFor(it).findViewById<AbsListView>(viewId)?.adapter as? Rows)?.reload() }

    /** A list's rows, from its service's factory. */
    class Rows(private val factory: IRemoteViewsFactory) : BaseAdapter() {
        fun reload() = factory.onDataSetChanged().also { notifyDataSetChanged() }
        override fun getCount() = factory.count
        override fun getItem(position: Int) = null
        override fun getItemId(position: Int) = factory.getItemId(position)
        override fun getView(position: Int, old: View?, parent: ViewGroup): View = factory.getViewAt(position).apply(parent.context, parent)
    }

    companion object {
        private var orderWidget: View? = null

        /** The order widget, placed on the home screen the first time, laid out on a phone's screen. */
        fun orderWidget(): View = (orderWidget ?: RuntimeEnvironment.getApplication().let { app ->
            val home = Shadow.extract<HomeScreen>(AppWidgetManager.getInstance(app))
            val widget = home.getViewFor(home.createWidget(OrderWidget::class.java, R.layout.layout_order_widget))
            val service = Intent(app, OrderRemoteViewsService::class.java)
            val factory = IRemoteViewsFactory.Stub.asInterface(Robolectric.buildService(OrderRemoteViewsService::class.java, service).create().get().onBind(service))
            widget.findViewById<AbsListView>(R.id.lv_order).adapter = Rows(factory).apply { reload() }
            widget.also { orderWidget = it }
        }).apply {
            measure(View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.heightPixels / 2, View.MeasureSpec.EXACTLY))
            layout(0, 0, measuredWidth, measuredHeight)
        }
    }
}
