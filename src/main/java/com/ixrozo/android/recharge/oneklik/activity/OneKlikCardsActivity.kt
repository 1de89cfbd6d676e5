/*
 * Shows the user's OneKlik cards in a list and lets them open a card or register a new one. Each
 * onStart, and each retry, calls observeCards, which observes the LiveData from the view model's
 * loadCards. That data drives the adapter's loading state or goes to renderCards, which either
 * shows the empty layout or rebuilds the adapter items. A card click goes to the open
 * startCardDetail, which subclasses may replace. onActivityResult hands results to
 * dispatchActivityResult so that callbacks registered through launchForResult run.
 */
package com.ixrozo.android.recharge.oneklik.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core.ui.toolbar.model.ToolbarAction
import com.ixrozo.android.base.presentation.DividerItemDecoration as ListDividerDecoration
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideEmptyState
import com.ixrozo.android.arch.extension.showEmptyState
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.recharge.card.adapter.CardListAdapter
import com.ixrozo.android.recharge.card.model.CardItem
import com.ixrozo.android.recharge.presentation.OneKlikViewModel
import com.ixrozo.android.recharge.debit.model.OneKlikCard
import com.ixrozo.android.recharge.util.dispatchActivityResult
import com.ixrozo.android.recharge.util.launchForResult
import com.ixrozo.android.recharge.util.setupToolbar
import org.koin.androidx.viewmodel.ext.android.viewModel

open class OneKlikCardsActivity: AppCompatActivity() {

    companion object {
        fun newIntent(context: Context) = Intent(context, OneKlikCardsActivity::class.java)
    }

    /**
     * One adapter instance, created empty, is shared by the RecyclerView, the empty-state and
     * retry setup, and renderCards.
     */
    private val adapter by lazy { CardListAdapter(arrayListOf())}

    private val viewModel: OneKlikViewModel by viewModel()

    /**
     * Open so subclasses can replace it; onCreateOptionsMenu copies its text, icon and click
     * action into the toolbar.
     */
    open val toolbarAction = ToolbarAction("Tambah\nKartu", R.drawable.ic_common_action_add_white) {
        startActivity(OneKlikRegisterActivity.createIntent(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oneklik_setting)

        setupToolbar()

        // The qualified this@ is needed because inside run a plain adapter would name the
        // RecyclerView's own property.
        findViewById<RecyclerView>(R.id.cardListRecyclerview)?.run {
            adapter = this@OneKlikCardsActivity.adapter
            addItemDecoration(ListDividerDecoration(context, 1))
        }

        adapter.setEmptyState(
                EmptyStateModel(
                    R.drawable.il_still_notfoundglobal,
                    R.string.label_oneklik_not_found_title,
                    R.string.label_oneklik_not_found_description,
                    R.string.label_oneklik_add_debit_card
                ) {
                startActivity(OneKlikRegisterActivity.createIntent(this))
            }
        )

        // Retry simply asks for the cards again through observeCards.
        adapter.setOnRetryListener {
            observeCards()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The customer-service menu item is reused as the add button: if its action view is a
        // TextView, it takes the text, a right-hand icon and the click handler from toolbarAction.
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        (menu?.findItem(R.id.action_costumer_service)?.actionView as? TextView)?.run {
            text = toolbarAction.text
            setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, toolbarAction.icon), null)
            setOnClickListener { toolbarAction.action() }
        }
        return true
    }

    /**
     * The home (up) button behaves like back.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when(item?.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Loading in onStart rather than onCreate refreshes the list when the user comes back from
     * registration or the detail screen.
     */
    override fun onStart() {
        super.onStart()
        observeCards()
    }

    /**
     * Loading calls setLoadingState with 1 while the loading flag is true and 0 otherwise. Failure
     * goes to handleError with a block that sets state 2. Success goes to renderCards.
     */
    private fun observeCards() {
        viewModel.loadCards().observe(this, Observer {
            when(it) {
                is Resource.Success -> renderCards(it.data)
                is Resource.Failure -> handleError(it.error) {
                    adapter.setLoadingState(2)
                }
                is Resource.Loading -> adapter.setLoadingState(if (it.loading) 1 else 0)
            }
        })
    }

    /**
     * An empty list only shows the full-screen empty layout and leaves the adapter items as they
     * are. A non-empty list hides that layout and replaces the items.
     */
    private fun renderCards(list: List<OneKlikCard>) {
        if (list.isEmpty()) {
            findViewById<ConstraintLayout>(R.id.emptyScreenLayout)?.showEmptyState(
                R.drawable.il_still_verifikasidasar_global,
                getString(R.string.label_oneklik_not_found_title),
                getString(R.string.label_oneklik_not_found_description),
                getString(R.string.label_oneklik_add_debit_card) to { _: View ->
                    startActivity(OneKlikRegisterActivity.createIntent(this))
                }
            )
        } else {
            findViewById<ConstraintLayout>(R.id.emptyScreenLayout)?.hideEmptyState()
            // Every card gets the same display name from one string resource; only the id and the
            // description differ between items.
            val cardName = getString(R.string.label_bca_debit_card)
            // Clearing before adding keeps repeated loads from piling up duplicate rows.
            adapter.clearItems()
            adapter.addItems(
                list.map {
                    CardItem(
                        id = it.id,
                        name = cardName,
                        description = it.description
                    ) { xcoId ->
                        startCardDetail(xcoId, cardName, it.description, it.fee)
                    }
                }
            )
        }
    }

    /**
     * The base version opens the detail screen for a result and shows a delete-success message
     * when it returns RESULT_OK.
     */
    open fun startCardDetail(xcoId: String, name: String, description: String, fee: Double) {
        launchForResult(OneKlikCardDetailActivity.createIntent(this, xcoId, fee), 20001) {
            // This callback only runs because onActivityResult forwards to dispatchActivityResult.
            // The requestCode check matches the 20001 passed to launchForResult.
            onResult { requestCode, resultCode, _ ->
                if (requestCode == 20001 && resultCode == Activity.RESULT_OK) {
                    showMessage(getString(R.string.label_oneklik_success_delete_card))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the callbacks registered through launchForResult would never be
        // called.
        dispatchActivityResult(requestCode, resultCode, data)
    }
}
