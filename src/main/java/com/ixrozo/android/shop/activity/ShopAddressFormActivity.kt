/*
 * Builds the recipient-address form on top of FormFieldActivity, adding a title and a menu entry
 * that opens a delivery-area bottom sheet. On creation, it fetches recipients from ShopViewModel
 * under the "SHOP_FORM_RECIPIENT" key. When they arrive, it asks the inherited viewModel for the
 * first recipient's areas. The area count then decides whether the step indicator is shown, and
 * the inherited selection index is seeded at 0. Failures at either stage go to ErrorHandler.
 */
package com.ixrozo.android.shop.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.android.material.bottomsheet.BottomSheetDialog

import com.ixrozo.android.R
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.webview.BaseWebViewActivity as WebViewLauncher
import com.ixrozo.android.form.field.activity.FormFieldActivity
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.widget.CustomProgress

import core.modules.common.ext.hide
import core.modules.common.ext.show

import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopAddressFormActivity : FormFieldActivity() {
    private val shopViewModel: ShopViewModel by viewModel()

    private val areaSheet by lazy { BottomSheetDialog(this@ShopAddressFormActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The observer is registered before super.onCreate, but LiveData only delivers once the
        // activity is started. The callback that uses the inherited viewModel and views therefore
        // runs after the base setup has finished.
        observeRecipients()
        super.onCreate(savedInstanceState)
        supportActionBar?.title = "Alamat Penerima"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_premium_dashboard, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        // The action_about_premium item from the inflated menu opens the delivery-area sheet
        // rather than any premium screen.
        R.id.action_about_premium -> {
            showAreaDialog()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun showAreaDialog() {
        // The layout is inflated with no parent because the bottom sheet supplies its own
        // container when the view is set as its content.
        @SuppressLint("InflateParams")
        val view = layoutInflater.inflate(
            R.layout.layout_check_area_dialog,
            null
        )

        // The same lazily created sheet is reused, but it gets a freshly inflated view and new
        // click listeners on each open.
        areaSheet.setContentView(view)


        // Tapping tv_label_name dismisses the sheet.
        view.findViewById<TextView>(R.id.tv_label_name).setOnClickListener {
            areaSheet.hide()
        }
        // tv_check opens the area page in a web view and leaves the sheet open underneath.
        view.findViewById<TextView>(R.id.tv_check).setOnClickListener {
            startActivity(
                WebViewLauncher.createIntent(
                    context = this@ShopAddressFormActivity,
                    title = "Area Pengiriman",
                    url = "https://store.example/area/marketplace/"
                )
            )
        }

        areaSheet.show()
    }

    private fun observeRecipients() {
        shopViewModel.fetchRecipients(
            "SHOP_FORM_RECIPIENT"
        ).observe(this@ShopAddressFormActivity, Observer { res ->
            res ?: return@Observer
            when (res) {
                is Resource.Loading -> res.loading
                is Resource.Success -> {
                    val recipients = res.data
                    // viewModel is the one inherited from FormFieldActivity, not shopViewModel.
                    // Only the first recipient's areas are fetched, and an empty recipient list
                    // fetches nothing.
                    val firstRecipient = recipients.firstOrNull() ?: return@Observer
                    viewModel.fetchAreas(firstRecipient.id)
                        .observe(this::getLifecycle, Observer { res ->
                            res ?: return@Observer
                            when (res) {
                                is Resource.Loading -> res.loading
                                is Resource.Success -> {
                                    val areas = res.data
                                    // The indicator is only useful with two or more areas. For
                                    // example, 3 areas show it with count 3, while 0 or 1 areas
                                    // hide it.
                                    if (areas.size <= 1) {
                                        findViewById<CustomProgress>(R.id.customProgress)?.hide()
                                    } else {
                                        findViewById<CustomProgress>(R.id.customProgress)?.show()
                                        findViewById<CustomProgress>(R.id.customProgress)?.count = areas.size
                                    }
                                    // An existing selection is kept, and when none is set yet the
                                    // selection starts at the first area, index 0.
                                    viewModel.selectedIndex.value = viewModel.selectedIndex.value
                                        ?: 0
                                }
                                is Resource.Failure -> ErrorHandler.handle(this, res.throwable)
                            }
                        })
                }

                is Resource.Failure -> ErrorHandler.handle(this, res.throwable)
            }
        })
    }

    companion object {

        /**
         * The screen needs no extras, because everything it shows is loaded through the view
         * models.
         */
        fun createIntent(context: Context) = Intent(context, ShopAddressFormActivity::class.java)

    }
}
