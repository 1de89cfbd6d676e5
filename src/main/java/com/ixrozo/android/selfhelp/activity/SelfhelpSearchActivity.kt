/*
 * A self-help search screen that shows a FAQ list on open and replaces it with article search
 * results when a non-empty query is submitted from the keyboard's search action. Submitting an
 * empty query reloads the FAQ list instead. Both lists come from SelfhelpViewModel as LiveData of
 * Resource, and each load adds a new observer, bound to this activity, to the LiveData returned by
 * that call. The observers toggle loading and error overlays on fl_main and refill the one shared
 * adapter. Tapping a row asks the injected navigator for an article intent and starts it.
 */
package com.ixrozo.android.selfhelp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.common.SimpleTextWatcher
import n.j.c.c.BackConfirmDialog
import n.j.c.c.showKeyboard
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.ui.ErrorScope
import com.ixrozo.android.arch.ui.handleError
import com.ixrozo.android.arch.extension.hideErrorView
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.ui.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import com.ixrozo.android.selfhelp.model.ArticleItem
import com.ixrozo.android.selfhelp.model.SearchArticle
import com.ixrozo.common.error.http.CommonError
import kotlinx.android.synthetic.main.activity_selfhelp_search.*
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SelfhelpSearchActivity : AppCompatActivity() {
    private val searchViewModel by viewModel<SelfhelpViewModel>()
    private val navigator by inject<RechargeViewModel>()
    /**
     * Shared by both observers, so whichever list last succeeded is what the adapter holds; it
     * starts with an empty list.
     */
    val adapter by lazy { SearchAdapter(this, ArrayList()) }

    /**
     * Reached only from the search action, and only when the field is non-empty.
     */
    private fun searchArticles(searchKeyword: String) {
        searchViewModel.search(searchKeyword).let {
            it.observe(this, SearchResultObserver())
        }
    }

    /**
     * Used at startup, when an empty query is submitted, and by the FAQ retry action.
     */
    private fun observeFaqList() {
        searchViewModel.fetchFaqList().observe(this, FaqResultObserver())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfhelp_search)
        setupToolbar(toolbar)
        rv_activity_selfhelp_search?.layoutManager = LinearLayoutManager(this)
        rv_activity_selfhelp_search?.addItemDecoration(
            DividerItemDecoration(
                this,
                RecyclerView.VERTICAL
            )
        )
        rv_activity_selfhelp_search?.adapter = adapter
        adapter.setEmptyState(
            EmptyStateModel(
                R.drawable.il_still_pencariantidakditemukanglobal,
                R.string.search_not_found,
                R.string.search_alternative_message
            )
        )
        // Returning false lets the RecyclerView still handle the touch for scrolling and taps
        // after the keyboard is hidden.
        rv_activity_selfhelp_search?.setOnTouchListener { _, _ ->
            BackConfirmDialog.hideKeyboard(this)
            false
        }
        ActivityUtils.configure(this)
        et_search?.apply { showKeyboard(this@SelfhelpSearchActivity) }
        // Shows the clear button only while the field has text; typing "a" shows it, and deleting
        // it hides it again.
        et_search?.addTextChangedListener(object:SimpleTextWatcher(){
            override fun afterTextChanged(text: Editable?) {
                if (text.toString().isNotEmpty()) {
                    iv_clear.visibility = View.VISIBLE
                } else {
                    iv_clear.visibility = View.GONE
                }
            }
        })
        // Only IME_ACTION_SEARCH starts a load, but returning true consumes every editor action.
        // The adapter is cleared first so the previous list does not stay visible while the new
        // request loads.
        et_search?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                BackConfirmDialog.hideKeyboard(this)
                adapter.clearItems()
                if (et_search.text.toString().isNotEmpty()) {
                    searchArticles(et_search.text.toString())
                } else {
                    observeFaqList()
                }
            }
            true
        }
        iv_clear?.setOnClickListener {
            // This only empties the field and, through the watcher, hides the button; the list is
            // not reloaded until the search action is sent.
            et_search?.text?.clear()
        }
        observeFaqList()
    }

    /**
     * Makes the toolbar's home button behave like the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Loading toggles the list loading overlay, Failure goes through handleError with a handler
     * that shows an error view without retry, and Success rebuilds the adapter from the results.
     */
    inner class SearchResultObserver: Observer<Resource<out List<SearchArticle>>>{
        override fun onChanged(result: Resource<out List<SearchArticle>>) {
            if (result is Resource.Loading) {
                if (result.isLoading) {
                    fl_main.showLoading(R.layout.layout_loading_default_list)
                } else {
                    fl_main.hideLoading()
                }
            } else if (result is Resource.Failure) {
                this@SelfhelpSearchActivity.handleError(result.error, errorHandler = SearchErrorHandler())
            } else if (result is Resource.Success) {
                fl_main.hideErrorView()
                adapter.clearItems()
                // With no results the adapter stays cleared, which is the case the empty-state
                // model set in onCreate covers; the header and back listener are only set when
                // something was found.
                if (result.data.isNotEmpty()) {
                    // The header embeds the result count and the current field text; for example,
                    // three results for the query "pulsa" yield "Ditemukan 3 artikel tentang
                    // \"pulsa\"".
                    adapter.setHeaderTitle("Ditemukan ${result.data.size} artikel tentang \"${et_search.text}\"")
                    adapter.addItems(result.data.map { ArticleItem( it.id, it.title, OpenArticleAction(it) ) })
                    adapter.setOnBackClickListener(BackClickListener())
                }
                adapter.notifyDataSetChanged()
            }
        }

        inner class SearchErrorHandler: (CommonError) -> Unit {
            override fun invoke(it: CommonError) {
                fl_main.showError()
            }
        }

        inner class BackClickListener: View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        }

        /**
         * Keeps the row's article so a tap opens that article's id, passing empty strings for the
         * other two intent arguments.
         */
        inner class OpenArticleAction(private val article: SearchArticle):()->Unit{
            override fun invoke() {
                startActivity(
                    navigator.createArticleIntent(
                        this@SelfhelpSearchActivity, article.id, "", "")
                )
            }
        }
    }

    /**
     * Mirrors SearchResultObserver, except that the header is a fixed title and a failure shows an
     * error view with a retry action.
     */
    inner class FaqResultObserver: Observer<Resource<out List<SearchArticle>>>{
        override fun onChanged(result: Resource<out List<SearchArticle>>) {
            if (result is Resource.Loading) {
                if (result.isLoading) {
                    fl_main.showLoading(R.layout.layout_loading_default_list)
                } else {
                    fl_main.hideLoading()
                }
            } else if (result is Resource.Failure) {
                this@SelfhelpSearchActivity.handleError(result.error, errorHandler = FaqErrorHandler())
            } else if (result is Resource.Success) {
                fl_main.hideErrorView()
                adapter.clearItems()
                adapter.setHeaderTitle("Pertanyaan yang Sering Diajukan")
                adapter.addItems(result.data.map { ArticleItem(it.id, it.title, OpenFaqAction(it)) })
            }
        }

        inner class FaqErrorHandler: (CommonError) -> Unit {
            override fun invoke(it: CommonError) {
                fl_main.showError(configError = RetryConfigurer())
            }

            /**
             * Configures the error view so that its retry callback runs RetryAction.
             */
            inner class RetryConfigurer: (ErrorScope) -> Unit{
                override fun invoke(scope: ErrorScope) {
                    scope.onRetry(RetryAction())
                }

                inner class RetryAction: ()->Unit{
                    /**
                     * Hides the error and calls observeFaqList again, which adds a fresh observer
                     * to the LiveData that call returns.
                     */
                    override fun invoke() {
                        fl_main.hideErrorView()
                        observeFaqList()
                    }
                }
            }
        }

        inner class OpenFaqAction(private val article: SearchArticle): ()->Unit{
            override fun invoke() {
                startActivity(
                    navigator.createArticleIntent(
                        this@SelfhelpSearchActivity, article.id, "", "")
                )
            }
        }
    }

    /**
     * Builds the explicit intent that callers use to open this screen; it carries no extras.
     */
    companion object IntentFactory {
        fun createIntent(context: Context): Intent = Intent(context, SelfhelpSearchActivity::class.java)
    }
}
