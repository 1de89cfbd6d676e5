/*
 * Collects an amount for a registration flow and passes it on to the next screen. The incoming
 * params arrive as a parcelable extra and are read lazily on first use. Before the params go to
 * BSARegisterIdActivity, the amount is written into that same object. A text watcher on the amount
 * field enables or disables the footer's continue button by checking the value against the params'
 * minimum and maximum.
 */
package com.ixrozo.android.product.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.R
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.design.atom.input.CardOrderFormNominalInput
import shared.core.app.product.model.BSARegisterAmountParams
import shared.core.app.widget.Footer
import app.shared.common.SimpleTextWatcher
import shared.core.ui.ext.KeyboardUtils

class BSARegisterAmountActivity : AppCompatActivity() {
    companion object {
        /**
         * Stores the params under the "BUNDLE" key, which readBundle reads back, so the two keys
         * must match.
         */
        fun createIntent(context: Context, bundle: BSARegisterAmountParams): Intent {
            return Intent(context, BSARegisterAmountActivity::class.java).apply {
                putExtra("BUNDLE", bundle)
            }
        }
    }

    private fun readBundle(): BSARegisterAmountParams {
        // The non-null assertion throws if the extra is absent, so this screen must be started
        // through createIntent.
        return intent.getParcelableExtra("BUNDLE")!!
    }

    /**
     * The intent is read only on first access, which happens when the watcher fires or continue is
     * clicked.
     */
    private val bundle by lazy { readBundle() }
    private var footer: Footer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = R.layout.activity_bsa_register_amount
        setContentView(layout)
        setupToolbar(this)
        var input = findViewById<CardOrderFormNominalInput>(R.id.nominal_input)
        input?.formEditText?.let { formCard ->
            KeyboardUtils.configure(formCard, false)
            formCard.setValue(0)
            formCard.imeOptions = EditorInfo.IME_ACTION_NEXT
            // Limits the field to at most 14 typed characters.
            formCard.filters = arrayOf(InputFilter.LengthFilter(14))

            // Continue is only enabled while the amount lies within the allowed range
            formCard.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable?) {
                    // Both bounds are inclusive. With min 100 and max 500, the button is enabled
                    // for 100 through 500 and disabled at 99 or 501.
                    footer?.setContinueEnabled(formCard.rawValue >= bundle.minAmount() && formCard.rawValue <= bundle.maxAmount())
                }
            })
        }

        // The footer is assigned after the watcher is attached, and the watcher's null-safe call
        // leaves the button alone for any change made before this line.
        footer = Footer(this, findViewById<FrameLayout>(R.id.fl_parent), 0)
        footer?.attachTo(findViewById<CardOrderFormNominalInput>(R.id.nominal_input).formEditText)
        footer?.setButtonText(getString(R.string.button_continue))
        footer?.setOnContinue(
            onClick = {
                startActivity(
                    BSARegisterIdActivity.createIntent(
                        this,
                        bundle.apply {
                            // apply changes the params object in place and passes that same
                            // instance, so the amount reaches BSARegisterIdActivity inside it.
                            setAmount(findViewById<CardOrderFormNominalInput>(R.id.nominal_input).formEditText.rawValue)
                        }
                    )
                )
            }
        )
    }

    /**
     * The toolbar's home arrow is routed through onBackPressed, so it acts like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
