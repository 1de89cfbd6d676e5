/*
 * Lets the user pick up to four favorite menu items and saves their ids. Stored ids are read from
 * FavoriteIdsStore as one string split on ", " and passed to BSARegisterViewModel.getFavorites.
 * The result fills two lists: adapter holds the picked items in a four-column grid, and
 * selectedAdapter holds every section with a selected flag on each item. A toggle in either list
 * is matched to the other by id, and both adapters are refreshed. Confirm joins the picked ids
 * with ", " and writes them back.
 */
package com.ixrozo.android.home.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.widget.decoration.SpacingDecoration
import com.ixrozo.android.menu.presentation.favorite.view.adapter.FavoriteAdapter
import com.ixrozo.android.menu.presentation.favorite.view.adapter.FavoriteGroup
import com.ixrozo.android.menu.presentation.favorite.view.adapter.FavoriteItem
import com.ixrozo.android.menu.presentation.favorite.view.adapter.SelectedFavoriteAdapter
import com.ixrozo.android.product.BSARegisterViewModel
import com.ixrozo.android.product.entity.DefaultTypeViewEntity
import com.ixrozo.android.product.entity.FavoriteSection
import com.ixrozo.android.product.entity.TypeViewEntity
import com.ixrozo.core.local.preference.FavoriteIdsStore
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavoriteActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, FavoriteActivity::class.java)
        }
    }

    private val viewModel: BSARegisterViewModel by viewModel()

    /**
     * Holds the picked items; its items are exactly the ids that Confirm saves, in their current
     * order.
     */
    private val adapter: FavoriteAdapter by lazy {
        FavoriteAdapter()
    }

    private val selectedAdapter: SelectedFavoriteAdapter by lazy {
        SelectedFavoriteAdapter()
    }

    /**
     * Built on first use with this activity as the context; it is read when loading and written on
     * Confirm.
     */
    private val favoriteIdsStore: FavoriteIdsStore by lazy {
        FavoriteIdsStore(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)

        findViewById<RecyclerView>(R.id.favoritesGrid)?.apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = this@FavoriteActivity.adapter
        }

        findViewById<RecyclerView>(R.id.selectedList)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FavoriteActivity.selectedAdapter
            addItemDecoration(SpacingDecoration())
        }

        // Items in the grid built from content.second are separate objects from the section items,
        // so removal finds the section item by id in every group and clears its flag before
        // dropping the grid entry.
        adapter.onRemove = {
            selectedAdapter.items.forEach { group ->
                val itemToRemove = group.items.find { item ->
                    item.id == it.id
                }
                itemToRemove?.isSelected = false
            }
            selectedAdapter.notifyDataSetChanged()
            adapter.items.remove(it)
            adapter.notifyDataSetChanged()
        }

        findViewById<ImageView>(R.id.closeButton)?.setOnClickListener { finish() }

        findViewById<TextView>(R.id.confirmButton)?.setOnClickListener {
            // RESULT_OK is set only on this path; closing with the close button leaves the default
            // result.
            saveSelection(adapter.items.map { item -> item.id })
            setResult(Activity.RESULT_OK)
            finish()
        }

        observeFavorites()
    }

    private fun observeFavorites() {
        // A stored value of "12, 7" becomes ["12", "7"]. Retry calls this again, which asks the
        // view model for the data anew.
        viewModel.getFavorites(favoriteIdsStore.getFavoriteIds().toString().split(", "))
            .observe(this@FavoriteActivity) { favorites ->
                when (favorites) {
                    is Resource.Loading -> showLoading(favorites.loading)
                    is Resource.Success -> showContent(favorites.data)
                    is Resource.Failure -> showError(favorites.error)
                }
            }
    }

    private fun showError(error: Throwable) {
        // handleError chooses how to react to the error; the lambda shows an error view on
        // cl_main, whose retry hides it and reloads.
        handleError(error, {
            findViewById<ConstraintLayout>(R.id.cl_main).showError {
                onRetry {
                    findViewById<ConstraintLayout>(R.id.cl_main).hideError()
                    observeFavorites()
                }
            }
        })
    }

    /**
     * canShow comes from Resource.Loading, so the same view model stream both shows and hides the
     * loading layout.
     */
    private fun showLoading(canShow: Boolean) {
        if (canShow) {
            findViewById<ConstraintLayout>(R.id.cl_main)?.showLoading(
                R.layout.layout_loading_home_menu
            )
        } else {
            findViewById<ConstraintLayout>(R.id.cl_main)?.hideLoading()
        }
    }

    private fun showContent(content: Pair<List<FavoriteSection>, List<TypeViewEntity>>) {
        // content.first gives the sections. Every section item is cast to
        // DefaultTypeViewEntity.Favorite, and any other type makes the cast throw.
        val sections = content.first.map { section ->
            FavoriteGroup(
                section.id,
                section.title,
                section.subtitle,
                section.items.map { item ->
                    (item as DefaultTypeViewEntity.Favorite).let {
                        // The last argument marks an item as selected when its id is among the
                        // stored ids; the store is reread and split for every item.
                        FavoriteItem(
                            it.data.id,
                            it.data.name,
                            it.data.icon,
                            favoriteIdsStore.getFavoriteIds().toString().split(", ").contains(it.data.id)
                        ).apply {
                            // With 4 items already picked, tapping an unselected fifth item does
                            // nothing, because neither branch matches.
                            onSelect { entity ->
                                when {
                                    entity.isSelected -> {
                                        entity.isSelected = false
                                        // Matched by id rather than by reference, since the picked
                                        // entry may be the separate object built from
                                        // content.second.
                                        adapter.items.find { item ->
                                            item.id == entity.id
                                        }?.let { data ->
                                            adapter.items.remove(data)
                                        }
                                        adapter.notifyDataSetChanged()
                                        selectedAdapter.notifyDataSetChanged()
                                    }
                                    // At most four favorites can be selected
                                    adapter.itemCount < 4 -> {
                                        // The section item object itself goes into the picked
                                        // list, so later changes to its flag show in both
                                        // adapters.
                                        entity.isSelected = true
                                        adapter.items.add(entity)
                                        adapter.notifyDataSetChanged()
                                        selectedAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                }
            )
        }

        // Replaces the picked list with the current favorites from content.second, each marked
        // selected, so picks made before a reload are dropped.
        adapter.setItems(
            content.second.map { item ->
                FavoriteItem(
                    item.id,
                    item.name,
                    item.icon,
                    true
                )
            }.toMutableList()
        )

        adapter.notifyDataSetChanged()

        // Clearing first makes a reload replace the sections instead of appending a second copy.
        selectedAdapter.items.clear()
        selectedAdapter.items.addAll(sections)
        selectedAdapter.notifyDataSetChanged()
    }

    private fun saveSelection(list: List<String>) {
        // Uses the same ", " separator that the reading side splits on, so the ids ["12", "7"] are
        // stored as "12, 7".
        favoriteIdsStore.saveFavoriteIds(list.joinToString(", ") { item ->
            item
        })
    }
}
