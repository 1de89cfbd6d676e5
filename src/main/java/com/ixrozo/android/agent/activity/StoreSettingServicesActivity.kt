/*
 * Shows the store's products as a checkable list and saves the whole checked set each time a
 * selection changes. onCreate binds the adapter and starts observeServices, whose success branch
 * fills the list and installs the listener that calls saveSelectedServices. After a successful
 * save that turned SEMBAKO on, observeDirectoryState watches directoryViewModel.state, and a false
 * value opens a dialog that can move the user on to StoreSettingProductsActivity.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.agent.adapter.ProductsAdapter
import com.ixrozo.android.agent.entity.StoreProductsViewEntity
import com.ixrozo.android.agent.viewmodel.StoreSettingViewModel
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils as ViewUtils
import com.ixrozo.android.directory.viewmodel.DirectoryViewModel
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.base.presentation.ConfirmationDialog
import com.ixrozo.android.base.presentation.ConfirmationDialogData
import com.ixrozo.data.agent.model.StoreSettingRequest
import org.koin.androidx.viewmodel.ext.android.viewModel

class StoreSettingServicesActivity : AppCompatActivity() {
	companion object NAVIGATOR {
		fun createIntent(context: Context): Intent {
			return Intent(context, StoreSettingServicesActivity::class.java)
		}
	}

	private val viewModel: StoreSettingViewModel by viewModel()

	private val directoryViewModel: DirectoryViewModel by viewModel()

	/**
	 * Created on first use in onCreate; the same instance is refilled on every success of
	 * observeServices and read back by saveSelectedServices.
	 */
	private val adapter: ProductsAdapter by lazy { ProductsAdapter() }

	// Offers to add store products when the directory state is false
	private fun observeDirectoryState() {
		// Drops this activity's earlier observers first, so repeated SEMBAKO saves do not pile up
		// observers that would each open their own dialog.
		directoryViewModel.state.removeObservers(this)
		directoryViewModel.state.observe(this, Observer {
			when (it) {
				is Resource.Loading -> Unit

				is Resource.Success -> if (!it.data) showConfirmationDialog()

				is Resource.Failure -> Unit
			}
		})
	}

	private fun showConfirmationDialog() {
		ConfirmationDialog.create(
			this,
			ConfirmationDialogData("", getString(R.string.label_add_store_product_confirmation), getString(R.string.label_cancel), getString(R.string.label_add), {
				// Finishing after the launch means Back from the products screen does not return
				// to this list.
				startActivity(StoreSettingProductsActivity.Launcher.newIntent(this))
				finish()
			})
		).show()
	}

	private fun observeServices() {
		viewModel.loadStoreSetting().observe(this, Observer {
			when (it) {
				is Resource.Loading -> if (it.isLoading) {
					findViewById<FrameLayout>(R.id.fl_content)?.apply {
						ViewUtils.showLayout(this, R.layout.layout_loading_default_list)
					}
				} else {
					findViewById<FrameLayout>(R.id.fl_content)?.apply {
						ViewUtils.hideLayout(this)
					}
				}

				is Resource.Success -> {
					val result = it.data
					// Clearing first makes the list show only this result's products; the
					// selection listener is set again on each success.
					adapter.clear()
					adapter.setItems(result.products)
					adapter.setSelectionListener { item ->
						saveSelectedServices(item)
					}
				}

				is Resource.Failure -> ErrorHandler.handle(this, it.error)
			}
		})
	}

	private fun saveSelectedServices(selectedItem: StoreProductsViewEntity) {
		// Sends every checked id, not just the toggled one: rows A (checked), B (unchecked) and
		// SEMBAKO (checked) give productIds [A, SEMBAKO]. The cast assumes the adapter holds only
		// StoreProductsViewEntity rows.
		@Suppress("UNCHECKED_CAST")
		val selectedItems = (adapter.items() as List<StoreProductsViewEntity>)
				.filter { it.isChecked }
				.map { it.id }
		val request = StoreSettingRequest(productIds = selectedItems)
		viewModel.save(request).observe(this, Observer {
			when (it) {
				is Resource.Loading -> Unit

				// Enabling the SEMBAKO service checks the directory state afterwards
				is Resource.Success -> if (selectedItem.id == "SEMBAKO" && selectedItem.isChecked)
					observeDirectoryState()

				is Resource.Failure -> ErrorHandler.handle(this, it.error)
			}
		})
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_store_setting_services)
		ToolbarHelper.setup(this)

		findViewById<RecyclerView>(R.id.rv_services)?.adapter = adapter
		observeServices()
	}

	override fun onOptionsItemSelected(item: MenuItem?): Boolean {
		// The toolbar Up arrow acts as Back and is reported as consumed; other items go to the
		// default handling.
		return when (item?.itemId) {
			android.R.id.home -> {
				onBackPressed()
				true
			}

			else -> super.onOptionsItemSelected(item)
		}
	}
}
