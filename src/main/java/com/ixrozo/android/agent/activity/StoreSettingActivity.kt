/*
 * Shows a store's settings screen and saves each change as soon as it is made. Each time the
 * screen resumes it observes the view model's store data, and SettingObserver copies that data
 * into the views and hooks up the switches and the two sub-screens. Editing a switch, picking an
 * hour or returning from the store type screen calls submitSettings. That method reads the values
 * straight back out of the views and sends them through saveStore. The views are the only shared
 * state, so a save sends whatever they show at that moment.
 */
package com.ixrozo.android.agent.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.user.account.recyclerview.customview.OpenSettingCustomView
import com.ixrozo.android.widget.dialog.TimePickerDialog
import com.ixrozo.data.agent.model.StoreSettingRequest
import org.koin.androidx.viewmodel.ext.android.viewModel
import n.j.a.Analytics
import com.ixrozo.data.agent.model.StoreSetting
import shared.core.feature.domain.viewmodel.StoreSettingViewModel

class StoreSettingActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context) : Intent {
            return Intent(context, StoreSettingActivity::class.java)
        }
    }

    private val viewModel: StoreSettingViewModel by viewModel()

    /**
     * Any type other than "open" is treated as the closing hour for both the dialog title and the
     * target TextView.
     */
    private fun showHourPicker(type: String) {
        val title = if (type == "open") {
            "Jam Buka"
        } else {
            "Jam Tutup"
        }

        // The picker allows hours 0 to 23 and minutes 0 to 59. Both are zero-padded, so hour 7 and
        // minute 5 become "07:05". The new time is saved at once, so there is no separate confirm
        // step.
        val config = TimePickerDialog.TimePickerConfig(title, 0, 23, 0, 59) { hour, minute ->
            if (type == "open") {
                findViewById<TextView>(R.id.tvOpenHour)?.text = "${String.format("%02d", hour)}:${String.format("%02d", minute)}"
            } else {
                findViewById<TextView>(R.id.tvCloseHour)?.text = "${String.format("%02d", hour)}:${String.format("%02d", minute)}"
            }

            submitSettings()
        }

        TimePickerDialog(this, config).show()
    }

    private fun observeStoreData() {
        // The LiveData is observed with the activity as lifecycle owner, so updates stop when the
        // activity is destroyed.
        val storeData = viewModel.storeData()
        storeData.observe(this, SettingObserver())
    }

    private inner class SettingObserver : Observer<Resource<StoreSetting>?> {
        override fun onChanged(t: Resource<StoreSetting>?) {
            handleResult(t)
        }

        private fun handleResult(resource: Resource<StoreSetting>?) {
            when (resource) {
                is Resource.Loading -> {
                    // The same Loading type both shows and hides the loading overlay on
                    // listLayout, depending on its flag.
                    if (resource.isLoading) {
                        findViewById<ConstraintLayout>(R.id.listLayout)?.let { view ->
                            ViewStateUtils.showLayout(view, R.layout.layout_loading_default_list)
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.listLayout)?.let { view ->
                            ViewStateUtils.hideLayout(view)
                        }
                    }
                }
                is Resource.Success<StoreSetting> -> {
                    // The hour string is split at the first "-", so "08:00-17:00" gives open
                    // "08:00" and close "17:00". If there is no "-", both Kotlin calls return the
                    // whole string, so both fields show the same text.
                    val data = resource.data

                    // operating hour is kept as "open-close"
                    val (open, close) = data.operatingHour.substringBefore("-").trim() to
                            data.operatingHour.substringAfter("-").trim()

                    // The listeners are removed before isChecked is set in code. Otherwise filling
                    // the screen would fire submitSettings and send the data it just loaded
                    // straight back.
                    findViewById<SwitchCompat>(R.id.scStatus).setOnCheckedChangeListener(null)
                    findViewById<SwitchCompat>(R.id.scTelp).setOnCheckedChangeListener(null)
                    findViewById<SwitchCompat>(R.id.scStatus).isChecked = data.isActive
                    findViewById<TextView>(R.id.tvType).text = data.storeType
                    findViewById<TextView>(R.id.tvOpenHour).text = open
                    findViewById<TextView>(R.id.tvCloseHour).text = close
                    findViewById<TextView>(R.id.tvAddress).text = data.address
                    findViewById<TextView>(R.id.tvTelp).text = data.phone
                    findViewById<SwitchCompat>(R.id.scTelp).isChecked = data.isPhoneActive

                    // The listeners are attached again only after every view is filled, so from
                    // here on only user toggles trigger a save.
                    findViewById<SwitchCompat>(R.id.scStatus).setOnCheckedChangeListener { _, _ ->
                        submitSettings()
                    }

                    findViewById<SwitchCompat>(R.id.scTelp).setOnCheckedChangeListener { _, _ ->
                        submitSettings()
                    }

                    findViewById<OpenSettingCustomView>(R.id.servicesView).setOnClickListener {
                        val intent = StoreSettingServicesActivity.NAVIGATOR.createIntent(this@StoreSettingActivity)
                        startActivity(intent)
                    }

                    // If no product has code "SEMBAKO", the status counts as inactive. The
                    // products view then stays greyed and its click only shows a message.
                    val productSembakoStatus = data.products
                            .firstOrNull { it.code == "SEMBAKO" }?.isActive ?: false
                    findViewById<OpenSettingCustomView>(R.id.productsView).also {
                        if (productSembakoStatus) {
                            it.setColorState(true)
                            it.setOnClickListener {
                                val intent = StoreSettingProductsActivity.Launcher.newIntent(it.context)
                                startActivity(intent)
                            }
                        } else {
                            it.setColorState(false)
                            it.setOnClickListener {
                                ErrorHandler.showMessage(this@StoreSettingActivity, getString(R.string.label_store_setting_sembako_disabled))
                            }
                        }
                    }

                    // Product names are joined with the default ", " separator into one analytics
                    // value.
                    Analytics.track("Open Page", mapOf(
                            "Status Toko" to data.isActive,
                            "Store Type" to data.storeType,
                            "Operating Hour" to data.operatingHour,
                            "Store Address" to data.address,
                            "Phone Active" to data.isPhoneActive,
                            "Products" to data.products.joinToString(transform = { it.name })
                    ))
                }
                is Resource.Failure -> {
                    // The callback puts a retry state on listLayout when the error handler asks
                    // for a retry.
                    ErrorHandler.handle(this@StoreSettingActivity, resource.error, {
                        findViewById<ConstraintLayout>(R.id.listLayout)?.let { layout ->
                            ViewStateUtils.showRetry(layout, true)
                        }
                    })
                }
                // A null resource leaves the screen as it is.
                null -> Unit
            }
        }
    }

    /**
     * The request is built only from what the views show now, not from the last loaded
     * StoreSetting. Each field must therefore be filled before any path that calls this method.
     */
    private fun submitSettings() {
        val storeType = findViewById<TextView>(R.id.tvType)?.text
        // The switch states are sent as the strings "true" or "false".
        val status = findViewById<SwitchCompat>(R.id.scStatus)?.isChecked.toString()

        val phoneStatus = findViewById<SwitchCompat>(R.id.scTelp)?.isChecked.toString()

        // This rebuilds the "open-close" form that the success branch splits, for example "08:00"
        // and "17:00" become "08:00-17:00".
        val operatingHour = "${findViewById<TextView>(R.id.tvOpenHour)?.text}-" +
                "${findViewById<TextView>(R.id.tvCloseHour)?.text}"

        val storeSettingRequest = StoreSettingRequest(storeType.toString(), status, phoneStatus, operatingHour)

        Analytics.track("Update Setting", mapOf(
                "Status Toko" to "",
                "Store Type" to "$storeType",
                "Operating Hour" to "$operatingHour",
                "Store Address" to "${findViewById<TextView>(R.id.tvAddress)?.text}",
                "Phone Active" to (findViewById<SwitchCompat>(R.id.scTelp)?.isChecked ?: false)
        ))

        // Every submit observes a new LiveData from saveStore. Only failures produce visible
        // feedback, through ErrorHandler, while loading and success leave the screen unchanged.
        viewModel.saveStore(storeSettingRequest).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    if (it.isLoading) {

                    } else {

                    }
                }
                is Resource.Success -> {

                }
                is Resource.Failure -> {
                    ErrorHandler.handle(this, it.error)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handled only when the started screen reports RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            when {
                // 10004 is the request code that onCreate passes when it opens the store type
                // screen. The chosen name is read from the "name" extra, shown, and saved at once.
                requestCode == 10004 -> {
                    findViewById<TextView>(R.id.tvType)?.text = data?.getStringExtra("name")
                    submitSettings()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_setting)
        ToolbarHelper.setup(this)

        // Both hour rows open the same picker, and the string argument selects which TextView the
        // result goes to.
        findViewById<ConstraintLayout>(R.id.openHourContainer)?.setOnClickListener {
            showHourPicker("open")
        }

        findViewById<ConstraintLayout>(R.id.closeHourContainer)?.setOnClickListener {
            showHourPicker("close")
        }

        // The store type is picked on another screen. Its answer returns through onActivityResult
        // under request code 10004.
        findViewById<TextView>(R.id.storeTypeView)?.setOnClickListener {
            startActivityForResult(
                    StoreTypeSettingActivity.NAVIGATOR.createIntent(this),
                    10004
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Store data is requested again every time the screen comes back to the foreground, for
        // example after returning from the services or products screens.
        observeStoreData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's home arrow acts as the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
