/*
 * Shows the account settings menu, whose PIN entry depends on whether the user already has a PIN.
 * onCreate attaches the adapter, wires its retry click and starts observing pinStatus. Loading
 * switches the adapter between states 1 and 0, Success rebuilds the menu with the PIN flag, and
 * Failure goes through showError. Most menu items first run a verification flow through navigator
 * and then open the next screen with the returned parcelable. Activity results are forwarded to
 * dispatchActivityResult.
 */
package com.ixrozo.android.user.account.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import app.feature.main.user.account.setting.adapter.SettingAccountAdapter
import app.feature.main.user.account.setting.model.SettingMenuItem
import app.feature.main.user.viewmodel.SettingAccountViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.base.presentation.BaseActivity2
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.recharge.util.dispatchActivityResult
import kotlinx.android.synthetic.main.activity_edit_account.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingAccountActivity:BaseActivity2() {

    companion object SettingAccountLauncher {
        fun createIntent(context: Context): Intent {
            return Intent(context, SettingAccountActivity::class.java)
        }
    }

    private val accountViewModel: SettingAccountViewModel by viewModel()
    /**
     * Starts empty; items arrive only after pinStatus succeeds, and the adapter is created on
     * first use in onCreate.
     */
    private val adapter by lazy { SettingAccountAdapter(mutableListOf()) }

    private fun showError(error: Throwable) {
        // The callback given to handleError puts the adapter into state 2.
        handleError(error, {
            adapter.setState(2)
        })

    }

    /**
     * hasPin is captured when the menu is built, so a click uses the value from the latest
     * Success: true sends "change_pin" to verifyAction, and false sends "first_pin_acc".
     */
    private fun setupMenu(hasPin: Boolean) {
        // Clearing first means a repeated Success replaces the five items instead of appending
        // another set.
        adapter.clearItems()
        // Profile goes through verifyAccount, while password and PIN use verifyAction with an
        // action type string. Email opens its screen with no verification step, and debit cards
        // take their intent from rechargeViewModel rather than navigator.
        adapter.addItems(
            listOf(
                SettingMenuItem(
                    null,
                    title = getString(R.string.label_editaccount_manageprofile),
                    description = getString(R.string.label_editaccount_manageprofile_desc),
                    onClicked = {
                        navigator().verifyAccount(this) { parcelable -> startActivity(navigator().manageProfileIntent(this, parcelable)) }
                    }),
                SettingMenuItem(
                    null,
                    title = getString(R.string.label_editaccount_manageemail),
                    description = getString(R.string.label_editaccount_manageemail_desc),
                    onClicked = {
                        startActivity(navigator().manageEmailIntent(this))
                    }),
                SettingMenuItem(
                    null,
                    title = getString(R.string.label_editaccount_managepassword),
                    description = getString(R.string.label_editaccount_managepassword_desc),
                    onClicked = {
                        navigator().verifyAction(this, "change_password") { parcelable ->
                            startActivity(navigator().managePasswordIntent(this, parcelable))
                        }
                    }),
                SettingMenuItem(
                    null,
                    title = getString(R.string.label_pin_activate),
                    description = getString(R.string.label_pin_activate_desc),
                    subTitle = getString(R.string.label_pin_activate_desc),
                    onClicked = {
                        val type = if (hasPin) {
                            "change_pin"
                        } else {
                            "first_pin_acc"
                        }
                        navigator().verifyAction(this, type) { parcelable ->
                            startActivity(navigator().managePinIntent(this, parcelable))
                        }
                    }),
                SettingMenuItem(
                    null,
                    title = getString(R.string.label_setting_debit_card),
                    description = getString(R.string.label_setting_debit_card_desc),
                    subTitle = getString(R.string.label_setting_debit_card_desc),
                    onClicked = {
                        startActivity(rechargeViewModel.createDebitCardsIntent(this))
                    })
            )
        )
    }


    /**
     * Called only for Loading resources; the adapter is in state 1 while loading and in state 0
     * once the flag turns false.
     */
    private fun applyToggle(it: Boolean) {
        if (it) {
            adapter.setState(1)
        } else {
            adapter.setState(0)
        }
    }

    private fun observeAccount() {
        // The observer is bound to this activity's lifecycle, and a null resource is ignored.
        accountViewModel.pinStatus().observe(this::getLifecycle,
            Observer<Resource<Boolean>?> { resource ->
                resource?.apply {
                    when (this) {
                        is Resource.Loading ->
                            applyToggle(this.isLoading)
                        is Resource.Success ->
                            setupMenu(this.data)
                        is Resource.Failure -> {
                            showError(this.error)
                        }
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result, whatever its request code, is forwarded to dispatchActivityResult after
        // the base class has handled it.
        dispatchActivityResult(requestCode, resultCode, data)
    }

    // Back opens the main screen instead of closing this one
    override fun onBackPressed() {
        // super is not called, so this activity is not finished here.
        startActivity(
            navigator().homeIntent(this)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_account)

        recycler_view_edit_profile.addItemDecoration(
            DividerItemDecoration(
                this,
                1
            )
        )
        recycler_view_edit_profile.adapter = adapter
        // Retry calls observeAccount again, which subscribes to pinStatus anew.
        adapter.setOnRetryClick {
            observeAccount()
        }
        observeAccount()
    }
}
