/*
 * Collects a 16-character ID card number and an expiry period, writes both into the registration
 * parameters received from the previous screen, and passes them on to the ID card photo step. The
 * period label starts as the lifetime text. Picking a date stores it in selectedDate and shows the
 * clear icon, and tapping that icon restores the lifetime label. On continue, the label decides
 * whether an expiry date is sent, not selectedDate.
 */
package com.ixrozo.android.product.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import shared.core.app.product.model.BSARegisterAmountParams
import app.shared.common.SimpleTextWatcher
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.recharge.util.ToolbarHelper
import org.joda.time.DateTime

class BSARegisterIdActivity: AppCompatActivity() {

    /**
     * Throws on first access if the intent lacks the BUNDLE extra, so start this screen through
     * createIntent; the same instance is filled in on continue and forwarded.
     */
    private val bundle by lazy { intent.getParcelableExtra<BSARegisterAmountParams>("BUNDLE")!! }
    /**
     * Keeps the current time of day after a pick. Clearing the period does not reset it, so the
     * picker reopens on the last chosen date.
     */
    private var selectedDate = DateTime()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bsa_register_id)
        ToolbarHelper.setupToolbar(this)

        idCardPeriod?.text = "Seumur Hidup"

        idCardNumber?.addTextChangedListener(object: SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Only exactly 16 characters enable continuing; 15 or 17 both disable it.
                idCardContinueButton?.isEnabled = editable?.length == 16
            }
        })

        idCardPeriod?.setOnClickListener {
            // DatePickerDialog months are 0-based and Joda's are 1-based, hence the -1 when
            // seeding the dialog and the +1 on the result: March arrives as 2 and is stored as 3.
            DatePickerDialog(this, DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                selectedDate = DateTime().withYear(year).withMonthOfYear(month + 1).withDayOfMonth(day)

                idCardPeriod?.text = ActivityUtils.formatDate(selectedDate, this).first

                idCardClearPeriod?.setImageResource(R.drawable.ic_common_action_close_gray)
            }, selectedDate.year, selectedDate.monthOfYear - 1, selectedDate.dayOfMonth).show()
        }

        idCardClearPeriod?.setOnClickListener {
            idCardPeriod?.text = "Seumur Hidup"
            idCardClearPeriod?.setImageResource(R.drawable.ic_common_activity_calendar_color)
        }

        idCardContinueButton?.setOnClickListener {
            bundle.also {
                it.identityNumber = idCardNumber?.text.toString()
                // a lifetime ID card is sent without an expiry date
                it.identityExpiryDate = if(idCardPeriod?.text.toString() == "Seumur Hidup") "" else selectedDate.toString()
                // A dated expiry is sent as the Joda DateTime string, which includes time and
                // offset, not just the date.
                startActivity(BSARegisterFormPhotoActivity.createIntent(this, "idcard_photo", it))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        onBackPressed()
        return true
    }

    companion object {
        fun createIntent(context: Context, bundle: BSARegisterAmountParams): Intent {
            return Intent(context, BSARegisterIdActivity::class.java).apply {
                putExtra("BUNDLE", bundle)
            }
        }

        /**
         * Each access repeats findViewById, so a missing id yields null and the callers' safe
         * calls silently do nothing.
         */
        private val Activity.idCardNumber: EditText? get() = findViewById(R.id.idCardNumber)
        private val Activity.idCardPeriod: TextView? get() = findViewById(R.id.idCardPeriod)
        private val Activity.idCardClearPeriod: ImageView? get() = findViewById(R.id.idCardClearPeriod)
        private val Activity.idCardContinueButton: Button? get() = findViewById(R.id.idCardContinueButton)
    }
}
