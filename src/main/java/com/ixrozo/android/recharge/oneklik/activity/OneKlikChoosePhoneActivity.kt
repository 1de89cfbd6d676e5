/*
 * Shows the phones carried by a ChoosePhoneEntity as a list and, once the user picks one, collects
 * an OTP for it. Tapping a row opens OneKlikOtpActivity with that phone's number and the entity's
 * session and reference ids. When that screen delivers the OTP, this activity returns it as a
 * RESULT_OK extra and closes. Callers start it through startForOtp, which receives that result
 * through ActivityLauncher. The host activity must forward its onActivityResult to
 * ActivityLauncher for the callback to run, as this class does for its own OTP screen.
 */
package com.ixrozo.android.recharge.oneklik.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.R
import com.ixrozo.android.recharge.list.adapter.ChoosePhoneAdapter
import com.ixrozo.android.recharge.list.item.ChoosePhoneItem
import com.ixrozo.android.recharge.presentation.model.ChoosePhoneEntity
import com.ixrozo.android.recharge.presentation.entity.OtpEntity
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.ToolbarHelper
import kotlinx.android.synthetic.main.activity_oneklik_choose_phone.*
import com.ixrozo.android.base.presentation.DividerItemDecoration as ListDividerDecoration

class OneKlikChoosePhoneActivity : AppCompatActivity() {
    /**
     * Created empty and filled in onCreate, and bound to the RecyclerView in setupList before any
     * items are added.
     */
    private val adapter by lazy { ChoosePhoneAdapter(ArrayList()) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards every result to ActivityLauncher, which runs the callback registered by
        // OneKlikOtpActivity.start when the OTP screen returns.
        ActivityLauncher.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_oneklik_choose_phone)
        setupToolbar()
        setupList()

        // The entity must come from createIntent, which stores it under OTP_ENTITY.
        val entity = intent.getParcelableExtra<ChoosePhoneEntity>(OTP_ENTITY)

        // Empties the adapter first, so the list holds only the phones from this entity.
        adapter.clearItems()
        adapter.addItems(entity.phones.map { phone ->
            ChoosePhoneItem(phone.title, phone.phoneNumber, onClick = {
                OneKlikOtpActivity.start(
                    this,
                    OtpEntity(
                        phone.phoneNumber,
                        entity.sessionId,
                        phone.phoneNumber,
                        entity.referenceId
                    )
                ) { otp ->
                    setResult(Activity.RESULT_OK, Intent().apply {
                        // Stored under the key that startForOtp reads back in the caller.
                        putExtra(ONEKLIK_OTP, otp)
                    })
                    finish()
                }
            })
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbar() {
        ToolbarHelper.setup(this)
    }

    private fun setupList() {
        rvItemList?.apply {
            // The explicit this@ reference is needed because inside apply a bare adapter names the
            // RecyclerView's own adapter property.
            adapter = this@OneKlikChoosePhoneActivity.adapter
            addItemDecoration(ListDividerDecoration(context, 1))
        }
    }

    companion object {
        private const val OTP_ENTITY = "OTP_ENTITY"
        private const val ONEKLIK_OTP = "ONEKLIK_OTP"
        private const val REQUEST_CODE_INPUT_OTP = 10004

        fun createIntent(context: Context, entity: ChoosePhoneEntity): Intent {
            return Intent(context, OneKlikChoosePhoneActivity::class.java).apply {
                putExtra(OTP_ENTITY, entity)
            }
        }

        fun startForOtp(activity: Activity, entity: ChoosePhoneEntity, onSuccessInputOtp: (String) -> Unit) {
            val intent = createIntent(activity, entity)

            ActivityLauncher.startForResult(activity, intent, REQUEST_CODE_INPUT_OTP, onSuccess = {
                onResult { _, resultCode, data ->
                    if (resultCode == Activity.RESULT_OK)
                        // The callback runs only for RESULT_OK with a non-null OTP extra, so a
                        // back press or a missing extra reports nothing.
                        data?.getStringExtra(ONEKLIK_OTP)?.let {
                            onSuccessInputOtp(it)
                        }
                }
            })
        }
    }
}
