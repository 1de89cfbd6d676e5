/*
 * Hosts an inbox fragment full screen in android.R.id.content and picks its starting tab from an
 * intent extra that createIntent sets. The fragment is created lazily, told which tab to select,
 * and then added under a fixed tag only if the fragment manager does not already hold one.
 */
package com.ixrozo.android.notification.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.feature.shared.home.view.InboxView
import n.j.b.u.b.a.InboxFragment
import com.ixrozo.android.base.presentation.BaseActivity

class InboxActivity : BaseActivity(), InboxView {

    companion object IntentFactory {

        fun createIntent(context: Context, indexOftab: Int) = Intent(context, InboxActivity::class.java).apply {
            putExtra("INDEX_OF_TAB", indexOftab)
        }
    }

    private val lazyPresenter = lazy { InboxFragment.newInstance(2) }

    private val presenter: InboxFragment by lazyPresenter

    /**
     * Opens the intent from navigator().homeIntent instead of calling super, so pressing back does
     * not just finish this activity.
     */
    override fun onBackPressed() {
        startActivity(navigator().homeIntent(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "INDEX_OF_TAB" extra falls back to tab 0, and this first access of presenter
        // creates the fragment.
        presenter.selectTab(
                intent.getIntExtra("INDEX_OF_TAB", 0))
        // After the activity is recreated, the fragment manager restores the tagged fragment, so
        // the tag check keeps a second copy from being stacked on top.
        supportFragmentManager.also { fm ->
            fm.findFragmentByTag("AppInboxFragment") ?: run {
                fm.beginTransaction().apply {
                    add(
                            android.R.id.content,
                            presenter,
                            "AppInboxFragment"
                    )
                    commit()
                }
            }

        }
    }

    override fun onCountChanged(count: Int) {
    }

    override fun onTypeChanged(type: String) {
    }
}
