/*
 * Shows one shop delivery address with its receiver name and phone, lets the user set a location
 * and edit those fields, then saves the address and attaches it to the cart. onCreate reads the
 * location code from the intent and starts observeAddresses. When addresses load, the matching
 * entry fills the fields and picks add or edit mode; then setupToolbar refreshes the views and
 * setupListeners wires the inputs, so nothing reacts to input before that first successful load.
 * Submitting chains three view-model calls that all drive the same loading dialog, then either
 * opens the multi-address screen or returns a result, and closes.
 */
package com.ixrozo.android.shop.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.shop.ShopViewModel
import n.j.a.Analytics
import common.core.ui.form.input.watcher.ValidationTextWatcher
import kotlinx.android.synthetic.main.activity_shop_address_detail.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopAddressRecipientActivity : AppCompatActivity() {

    private val shopViewModel by viewModel<ShopViewModel>()

    /**
     * A separate dialog for the location fetch, so its loading state is shown apart from the
     * submit chain's dialog.
     */
    private val locationDialog by lazy { LoadingDialog(this) }
    private val loadingDialog by lazy { LoadingDialog(this) }

    /**
     * Empty when the intent carries no code; compared against loaded addresses and replaced by the
     * fetched location after the form screen returns OK.
     */
    private var locationCode = ""
    private var addressPresent = 0
    private var addressNote: String? = null
    private var receiverName = ""
    private var receiverPhone = ""

    private var address: String? = null
    private var isAddMode = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result to ActivityLauncher, which is how the onResult callback given to
        // launchForResult in setupListeners is reached.
        ActivityLauncher.dispatchResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        // The shared toolbar menu is reused, but its customer service item is hidden on this
        // screen.
        menu?.findItem(R.id.action_costumer_service)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        android.R.id.home -> {
            onBackPressed()

            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        // Views are refreshed before the title is chosen so that visibility and the submit button
        // match the data that just loaded.
        updateViews()

        ToolbarHelper.setupToolbar(this, isHome = true)

        title = if (isAddMode) {
            getString(R.string.label_address_add)
        } else {
            getString(R.string.label_address_edit)
        }
    }

    private fun submitAddress() {
        // Each step starts only after the previous one succeeds: create address, then load cart,
        // then point the cart at the address. A Failure at any step goes to ErrorHandler and ends
        // the chain, leaving the screen open.
        shopViewModel.createAddress(receiverName, receiverPhone, locationCode).observe(this, Observer {
            when (it) {
                is Resource.Loading -> loadingDialog.setLoading(it.isLoading)
                is Resource.Success -> {
                    // Kept here because the inner lambdas shadow it with their own results.
                    val addressId = it.data
                    shopViewModel.getCart().observe(this, Observer {
                        when (it) {
                            is Resource.Loading -> loadingDialog.setLoading(it.isLoading)
                            is Resource.Success -> {
                                shopViewModel.updateCartAddress(it.data.cart_id).observe(this, Observer {
                                    when (it) {
                                        is Resource.Loading -> loadingDialog.setLoading(it.isLoading)
                                        is Resource.Success -> {

                                            Analytics.track("grosir add address",
                                                    mapOf("Receiver Name" to receiverName,
                                                            "Receiver Phone Number" to receiverPhone,
                                                            "Address" to address.toString()))

                                            // In add mode the multi-address screen opens with a
                                            // confirmation message; in edit mode the caller gets
                                            // RESULT_OK with the new id under ADDRESS_MESSAGE and
                                            // the text under ADDRESS_MESSAGE_SUCCESS. Both paths
                                            // finish.
                                            if (isAddMode) startActivity(ShopAddressMultiActivity.createIntent(this)
                                                    .putExtra("ADDRESS_MESSAGE", getString(R.string.label_address_submitted)))
                                            else setResult(Activity.RESULT_OK, Intent().apply {
                                                putExtra("ADDRESS_MESSAGE", addressId)
                                                putExtra("ADDRESS_MESSAGE_SUCCESS", getString(R.string.label_address_submitted))
                                            })
                                            finish()
                                        }
                                        is Resource.Failure -> ErrorHandler.handleError(this, it.error)
                                    }
                                })
                            }
                            is Resource.Failure -> ErrorHandler.handleError(this, it.error)
                        }
                    })
                }
                is Resource.Failure -> ErrorHandler.handleError(this, it.error)
            }
        })
    }

    private fun updateViews() {
        // With no address, the prompt to set one is shown and the address texts are hidden;
        // otherwise the reverse, and the inputs are refilled from the stored fields.
        if (address.isNullOrEmpty()) {
            tv_address_note.visibility = View.GONE
            tv_address.visibility = View.GONE
            tv_address_label.visibility = View.VISIBLE
            tv_address_set.visibility = View.VISIBLE
        } else {
            tv_address_note.visibility = View.VISIBLE
            tv_address.visibility = View.VISIBLE
            tv_address_label.visibility = View.GONE
            tv_address_set.visibility = View.GONE

            tv_address_note.text = addressNote
            tv_address.text = address
            // On first load this runs before setupListeners, so these setText calls do not reach
            // the text watchers.
            et_receiver_name.setText(receiverName)
            et_receiver_phone.setText(receiverPhone)
        }
        btn_submit.isEnabled = isFormValid()
    }

    /**
     * The phone must be 9 to 13 characters after trimming: "08123456789" (11) passes, while
     * "12345678" (8) fails. Note, address and name must also be non-empty.
     */
    private fun isFormValid(): Boolean = !addressNote.isNullOrEmpty() && !address.isNullOrEmpty() &&
            receiverName.isNotEmpty() && receiverPhone.length > 8 && receiverPhone.length <= 13

    private fun observeAddresses() {
        shopViewModel.loadAddresses().observe(this, Observer {
            when (it) {
                is Resource.Loading -> loadingDialog.setLoading(it.isLoading)

                is Resource.Success -> {
                    // Entries are matched by location code; when several match, the last one's
                    // values remain, and when none match, the fields keep their previous values.
                    it.data.filter { it.locationCode == locationCode }.forEach {
                        address = it.address
                        addressNote = it.note
                        receiverName = it.receiverName
                        receiverPhone = it.receiverPhone
                    }

                    // Add mode is chosen whenever no matching entry supplied address text.
                    isAddMode = address.isNullOrEmpty()

                    addressPresent = if (isAddMode) 0 else 1

                    setupToolbar()

                    setupListeners()
                }

                is Resource.Failure -> ErrorHandler.handleError(this, it.error)
            }
        })
    }

    private fun setupListeners() {
        action_add_address_empty_pane.setOnClickListener {
            // The form screen is opened for a result with request code 10004; a location is
            // fetched only when it returns RESULT_OK.
            ActivityLauncher.launchForResult(this, ShopAddressFormActivity.createIntent(this), 10004) {
                onResult { _, resultCode, _ ->
                    if (resultCode == Activity.RESULT_OK) {
                        shopViewModel.fetchLocation().observe(this@ShopAddressRecipientActivity, Observer {
                            when (it) {
                                is Resource.Loading -> locationDialog.setLoading(it.isLoading)

                                is Resource.Success -> with(it.data) {
                                    // A null code from the fetch is stored as an empty string.
                                    locationCode = location_code.orEmpty()
                                    Analytics.track("grosir add address",
                                            mapOf("Receiver Name" to receiver_name.toString(),
                                                    "Receiver Phone Number" to receiver_phone.toString(),
                                                    "Address" to note.toString()))
                                    addressNote = this.note
                                    // Address lines are joined for display, so ["Jl. A",
                                    // "Jakarta"] becomes "Jl. A, Jakarta".
                                    address = addressLines.joinToString(", ")
                                    // Refreshes visibility, texts and the submit button for the
                                    // new location.
                                    updateViews()
                                }

                                is Resource.Failure -> ErrorHandler.handleError(this@ShopAddressRecipientActivity, it.error)
                            }
                        })
                    }
                }
            }
        }

        // The first lambda stores the trimmed name and returns whole-form validity, not just this
        // field's; the second applies that result to the submit button.
        et_receiver_name.addTextChangedListener(ValidationTextWatcher(
                {
                    receiverName = et_receiver_name.text.toString().trim()
                    isFormValid()
                },
                { isValid ->
                    btn_submit.isEnabled = isValid
                }
        ))

        et_receiver_phone.addTextChangedListener(ValidationTextWatcher(
                {
                    // Same pattern for the phone, so the length rule in isFormValid is checked on
                    // every edit.
                    receiverPhone = et_receiver_phone.text.toString().trim()
                    isFormValid()
                },
                { isValid ->
                    btn_submit.isEnabled = isValid
                }
        ))

        btn_submit.setOnClickListener { submitAddress() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_address_detail)

        // A missing extra becomes an empty code, which leads to add mode unless a loaded entry
        // matches it.
        locationCode = intent.getStringExtra("LOCATION_CODE").orEmpty()

        observeAddresses()
    }

    companion object {
        /**
         * locationCode defaults to null and is then put in the extra as null, which onCreate reads
         * back as an empty string.
         */
        fun createIntent(context: Context, locationCode: String? = null): Intent =
                Intent(context, ShopAddressRecipientActivity::class.java).apply {
                    putExtra("LOCATION_CODE", locationCode)
                }
    }
}
