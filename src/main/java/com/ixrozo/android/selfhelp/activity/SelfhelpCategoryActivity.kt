/*
 * Shows self-help articles grouped by category in a list. onCreate inflates the layout, attaches
 * the adapter to rv_category, then subscribes to the view model's categories stream. Loading
 * states toggle an overlay on fl_main, failures show an error view with retry, and each success
 * rebuilds the adapter's groups. Tapping an article starts the intent the injected navigator
 * builds for it.
 */
package com.ixrozo.android.selfhelp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.hideError as clearError
import com.ixrozo.android.arch.extension.handleError as handle
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import com.ixrozo.android.selfhelp.model.ArticleOption
import com.ixrozo.android.selfhelp.model.CategoryGroup
import lib.core.base.navigation.RechargeViewModel
import kotlinx.android.synthetic.main.activity_selfhelp_category.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SelfhelpCategoryActivity : AppCompatActivity() {
    private val viewModel: SelfhelpViewModel by viewModel()
    private val navigator: RechargeViewModel by inject()

    /**
     * Created on first access in onCreate with an empty list. Each Success state refills it.
     */
    val adapter by lazy { ArticleAdapter(arrayListOf()) }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SelfhelpCategoryActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfhelp_category)
        setupToolbar()

        rv_category.layoutManager = LinearLayoutManager(this)
        rv_category.adapter = adapter

        // Subscribing comes last so rv_category already has its adapter when the first state
        // arrives.
        observeCategories()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The toolbar's home arrow behaves like back, and returning true marks the event
                // as consumed.
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun observeCategories() {
        viewModel.categories.observe(this, Observer { state ->
            when (state) {
                is Resource.Loading -> {
                    // Loading carries a flag: true shows the list-shaped placeholder, and false
                    // removes it.
                    if (state.isLoading) {
                        fl_main.showLoading(R.layout.layout_loading_default_list)
                    } else {
                        fl_main.hideLoading()
                    }
                }
                is Resource.Failure -> {
                    // The error goes to handle together with a block that puts an error view with
                    // a retry action over fl_main.
                    handle(state.error) {
                        fl_main.showError {
                            onRetry {
                                fl_main.clearError()
                                // Retry removes the error view and subscribes to categories again.
                                observeCategories()
                            }
                        }
                    }
                }
                is Resource.Success -> {
                    // Clearing first makes each Success replace the shown groups instead of
                    // appending to them.
                    adapter.clearItems()
                    adapter.setItems(state.data.map { section ->
                        CategoryGroup(
                            section.title,
                            section.articles.map { item ->
                                ArticleOption(item.id, item.title, item.subtitle, item.slug, item.url, item.type, item.isPinned) {
                                    // The click opens the article that the navigator resolves from
                                    // this item's slug and id.
                                    startActivity(navigator.getArticleIntent(this@SelfhelpCategoryActivity, item.slug, item.id))
                                }
                            }
                        )
                    })
                }
            }
        })
    }
}
