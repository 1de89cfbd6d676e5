/*
 * Shows an address and a phone number passed in by the caller, and on confirmation asks
 * ShopViewModel to add the address for that phone. The call result arrives as a Resource stream:
 * Loading drives a progress dialog, Success returns RESULT_OK to the caller and closes the screen,
 * and Failure goes to ErrorHandler. Both extras are read with !!, so the screen must be started
 * through createIntent.
 */
package com.ixrozo.android.shop.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.ixrozo.android.R
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.model.Address

import kotlinx.android.synthetic.main.activity_shop_address_confirm.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopAddressConfirmActivity : AppCompatActivity() {
    private val shopViewModel: ShopViewModel by viewModel()
    private val progressDialog: LoadingDialog by lazy { LoadingDialog(this) }

    /**
     * Every click calls this function again, which starts a new addAddress request and attaches
     * another observer.
     */
    private fun submitAddress() {
        // The phone is read from the same extra that onCreate displays, and it throws if that
        // extra is absent.
        val phone = intent.getStringExtra(PHONE)!!
        shopViewModel.addAddress(phone)
            .observe(this, Observer { res ->
                res ?: return@Observer
                when (res) {
                    is Resource.Loading -> progressDialog.show(res.loading)
                    is Resource.Success -> {
                        val alamat = res.data
                        // The result is set before finish() so the launching screen receives
                        // RESULT_OK when this one closes.
                        setResult(Activity.RESULT_OK)
                        finish()
                        Toast.makeText(this, "Alamat berhasil ditambahkan", Toast.LENGTH_SHORT)
                            .show()
                    }
                    is Resource.Failure -> ErrorHandler.handle(this, res.throwable)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_address_confirm)
        setupToolbar()
        supportActionBar?.title = "Data Agen"
        // This throws if the ADDRESS extra is missing or holds a non-Address value.
        val address = intent.getParcelableExtra<Address>(ADDRESS)!!
        addressTitle?.text = address.name
        addressPhone?.text = intent.getStringExtra(PHONE)
        addressBody?.text = address.address

        addressSubmit?.setOnClickListener {
            submitAddress()
        }
    }

    /**
     * The toolbar's home arrow behaves like the back button. Any other item is passed to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    companion object {
        private const val ADDRESS = "ADDRESS"
        private const val PHONE = "PHONE"

        /**
         * Only this factory writes the two extras that onCreate and submitAddress require.
         */
        fun createIntent(context: Context, address: Address, phone: String) =
            Intent(context, ShopAddressConfirmActivity::class.java).apply {
                putExtra(ADDRESS, address)
                putExtra(PHONE, phone)
            }

    }
}
