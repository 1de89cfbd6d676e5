/*
 * Lets the user pick a store type from the list loaded by AuthorizeViewModel.types() and returns
 * the chosen name to the caller as the "name" extra with RESULT_OK. onCreate wires the list, its
 * selection listener and the close button, then starts observeTypes, which shows loading, fills
 * the adapter or shows a retry view on failure. Picking "Lainnya" opens CustomTypeDialog instead,
 * and the text entered there is returned the same way; the close button finishes without setting a
 * result.
 */
package com.ixrozo.android.agent.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.user.authorize.presentation.viewmodel.AuthorizeViewModel
import com.ixrozo.android.widget.dialog.CustomTypeDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class StoreTypeSettingActivity : AppCompatActivity() {
	companion object NAVIGATOR {
		fun createIntent(context: Context): Intent {
			return Intent(context, StoreTypeSettingActivity::class.java)
		}
	}

	private val viewModel: AuthorizeViewModel by viewModel()

	private val adapter: TypeAdapter by lazy { TypeAdapter() }

	private fun showCustomTypeDialog() {
		CustomTypeDialog(this, CustomTypeDialog.Params(
			"Tipe Agen Apakah Anda?", "Tipe Agen", "LANJUT",
			{
				val intent = Intent().putExtra("name", it)
				// setResult has to run before finish so the caller receives the typed name.
				setResult(Activity.RESULT_OK, intent)
				finish()
			}
		)).show()
	}

	private fun observeTypes() {
		// this::getLifecycle serves as the LifecycleOwner, so the observer is tied to this
		// activity's lifecycle.
		viewModel.types().observe(this::getLifecycle, Observer {
			when (it) {
				is Resource.Loading -> if (it.isLoading) {
					findViewById<ConstraintLayout>(R.id.cl_content)?.apply {
						ViewStateUtils.showLayout(this, R.layout.layout_loading_default_list)
					}
				} else {
					findViewById<ConstraintLayout>(R.id.cl_content)?.apply {
						ViewStateUtils.hideLayout(this)
					}
				}

				is Resource.Success -> {
					adapter.clear()
					adapter.setItems(it.data)
				}

				is Resource.Failure -> ErrorHandler.handle(this, it.error, {
					findViewById<ConstraintLayout>(R.id.cl_content)?.apply {
						ViewStateUtils.showRetry(this, true)
					}
				})
			}
		})
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_store_type_setting)

		findViewById<RecyclerView>(R.id.rv_type).apply {
			adapter = this@StoreTypeSettingActivity.adapter
			addItemDecoration(DividerItemDecoration(this@StoreTypeSettingActivity, 1))
		}
		// Any selection ends the screen except "Lainnya", which waits for the dialog's input.
		adapter.setSelectionListener {
			// "Lainnya" lets the user type a custom store type
			if (it == "Lainnya")
				showCustomTypeDialog()
			else {
				val intent = Intent().putExtra("name", it)
				setResult(Activity.RESULT_OK, intent)
				finish()
			}
		}
		findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
			finish()
		}
		observeTypes()
	}
}
