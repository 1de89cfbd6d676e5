/*
 * Builds an inbox with a notification tab and a ticket tab, loaded through SelfhelpViewModel on
 * every resume and every tab pick. show() observes the chosen data and runs the loading and error
 * states on the fl_inbox container. On success it fills rv_inbox with ArticleItem rows in a
 * QuestionAdapter. The activity, if it is an InboxView, is told the list type on each selection
 * and the unread count whenever notifications arrive.
 */
package n.j.b.u.b.a

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.shared.home.view.InboxView
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.notification.presentation.activity.NotifDetailActivity
import com.ixrozo.android.selfhelp.activity.QuestionAdapter
import com.ixrozo.android.selfhelp.activity.SelfhelpTicketDetailActivity
import com.ixrozo.android.selfhelp.model.ArticleItem
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import core.common.presentation.status.StatusMapper.getTicketText
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The inbox: the agent's notifications (tab 0) and help tickets (tab 1), each opening its detail.
 * A hosting [InboxView] is told the unread count and the list shown.
 */
class InboxFragment : Fragment(R.layout.fragment_inbox) {

    /**
     * One view model serves both tabs; each load calls it again.
     */
    private val viewModel: SelfhelpViewModel by viewModel()
    /**
     * A field, so it keeps its value across view recreation; onResume reloads whichever tab it
     * names.
     */
    private var selectedTab = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_inbox).layoutManager = LinearLayoutManager(context)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        // Tabs are added unselected, so the listener does not fire during setup; the first load
        // waits for onResume.
        listOf(R.string.tab_inbox_notification, R.string.tab_inbox_ticket).forEach { tabLayout.addTab(tabLayout.newTab().setText(it), false) }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = selectTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Tapping the current tab again reloads it.
            override fun onTabReselected(tab: TabLayout.Tab) = selectTab(tab.position)
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back from a detail screen shows fresh data.
        selectTab(selectedTab)
    }

    fun selectTab(index: Int) {
        // Stored before the view check, so a selection made without a view is loaded on the next
        // resume.
        selectedTab = index
        val view = view ?: return
        // Selecting the TabLayout tab calls the listener, which calls selectTab again. The
        // position check stops that second call from selecting once more, so the calls don't
        // repeat without end.
        view.findViewById<TabLayout>(R.id.tab_layout).run { if (selectedTabPosition != index) selectTab(getTabAt(index)) }
        (activity as? InboxView)?.onTypeChanged(if (index == 0) "notification" else "ticket")
        // Index 0 loads notifications, and any other index loads tickets.
        if (index == 0) loadNotifications(view) else loadTickets(view)
    }

    private fun loadNotifications(view: View) = show(view, viewModel.notifications(), R.string.empty_notification) { list ->
        (activity as? InboxView)?.onCountChanged(list.unread)
        list.notifications.map {
            // The numeric id becomes the row's text id, and a tap opens the notification's detail.
            ArticleItem(it.id.toString(), it.title) { startActivity(NotifDetailActivity.createIntent(requireContext(), it.id)) }
        }
    }

    private fun loadTickets(view: View) = show(view, viewModel.tickets(), R.string.empty_ticket) { list ->
        list.tickets.map {
            // The row title is the subject plus the status text, for example "<subject> · <status
            // text>".
            ArticleItem(it.id, "${it.subject} · ${it.status.getTicketText()}") {
                startActivity(SelfhelpTicketDetailActivity.createIntent(requireContext(), it.id))
            }
        }
    }

    /**
     * Shared by both tabs: it takes the data to observe, the empty-state text and a mapping from
     * the result to rows.
     */
    private fun <T> show(view: View, data: androidx.lifecycle.LiveData<Resource<T>>, empty: Int, rows: (T) -> List<ArticleItem>) {
        val container = view.findViewById<FrameLayout>(R.id.fl_inbox)
        // The tab is captured at call time; results arriving after another tab is chosen are
        // dropped, and retry reloads this captured tab.
        val tab = selectedTab
        data.observe(viewLifecycleOwner, Observer {
            if (tab != selectedTab) return@Observer
            when (it) {
                is Resource.Loading -> if (it.isLoading) container.showLoading(R.layout.layout_loading_default_list) else container.hideLoading()
                is Resource.Failure -> requireActivity().handleError(it.error) { container.showError { onRetry { selectTab(tab) } } }
                is Resource.Success -> {
                    val items = rows(it.data)
                    // A mutable copy is passed, because QuestionAdapter takes a MutableList.
                    view.findViewById<RecyclerView>(R.id.rv_inbox).adapter = QuestionAdapter(items.toMutableList())
                    // The empty text is set on every success, but it is visible only when there
                    // are no rows.
                    view.findViewById<TextView>(R.id.tv_inbox_empty).apply {
                        setText(empty)
                        visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                    }
                }
            }
        })
    }

    companion object {
        /**
         * A separate constant with the same value, "NAV_INDEX", as the one in HomeTabFragment.
         */
        const val KEY_NAV_INDEX = "NAV_INDEX"

        fun newInstance(navIndex: Int) = InboxFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
