/*
 * Shows a product from the ConvertBundle passed in the launching intent and lets the user turn a
 * quantity of its base unit into one of the product's other units. The user picks a target unit
 * from a bottom sheet, steps the quantity between 1 and the stock, and enters a unit code and
 * prices. The shared selectedUnit and the text of tv_quantity are the state every handler reads,
 * and the target quantity is always recomputed from both. Next writes the inputs into the same
 * bundle and opens the confirm screen for a result, and this screen closes when that result is OK.
 */
package com.ixrozo.android.pos.organize.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.design.atom.input.BlankCurrencyEditText
import java.util.Locale
import base.common.app.pos.convert.model.ConvertBundle
import base.common.app.pos.convert.model.ProductUnit
import app.shared.common.SimpleTextWatcher
import com.ixrozo.common.extension.CurrencyFormatter

class POSConvertUnitActivity : AppCompatActivity() {
    /**
     * Read lazily on first access; it is null when the intent has no "BUNDLE" extra, in which case
     * the whole setup block below is skipped.
     */
    private val bundle by lazy { intent.getParcelableExtra<ConvertBundle>("BUNDLE") }
    /**
     * Holds an empty placeholder until the bundle's first unit replaces it, and is then changed
     * only by picking a row in the unit sheet.
     */
    private var selectedUnit: ProductUnit = ProductUnit()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_convert_unit)
        ToolbarHelper.setupToolbar(this)

        bundle?.let {
            findViewById<TextView>(R.id.tv_product_name)?.text = it.name
            findViewById<TextView>(R.id.tv_stock)?.text = ": ${it.stock} ${it.unitName}"
            findViewById<TextView>(R.id.tv_price)?.text = ": Rp ${CurrencyFormatter.format(it.price)}/${it.unitName}"
            findViewById<TextView>(R.id.tv_base_unit)?.text = it.unitName
            // The bundle's units list must not be empty, since first() throws
            // NoSuchElementException on an empty list.
            selectedUnit = it.units.first()
            findViewById<TextView>(R.id.tv_target_unit)?.text = selectedUnit.name
            findViewById<TextView>(R.id.tv_target_quantity)?.text =
                    "${selectedUnit.conversionRate * findViewById<TextView>(R.id.tv_quantity)?.text.toString().toInt()}"
            findViewById<EditText>(R.id.et_unit_code)?.setText(selectedUnit.code)
            findViewById<TextView>(R.id.tv_sell_price_label)?.text = "Harga Jual (${selectedUnit.name})"
            findViewById<TextView>(R.id.tv_cost_price_label)?.text = "Harga Modal (${selectedUnit.name})"


            findViewById<BlankCurrencyEditText>(R.id.et_sell_price).locale = Locale("id", "ID")
            findViewById<BlankCurrencyEditText>(R.id.et_sell_price).decimalDigits = 0

            findViewById<BlankCurrencyEditText>(R.id.et_cost_price).locale = Locale("id", "ID")
            findViewById<BlankCurrencyEditText>(R.id.et_cost_price).decimalDigits = 0

            // Enables Next only when both the sell price and the unit code are non-empty. Cost
            // price is not checked, so it may be left blank.
            val watcher = object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    findViewById<TextView>(R.id.tv_next)?.isEnabled =
                            findViewById<BlankCurrencyEditText>(R.id.et_sell_price)?.text.toString().isNotEmpty() &&
                                    findViewById<EditText>(R.id.et_unit_code)?.text.toString().isNotEmpty()
                }
            }
            // The listener is added after the code was pre-filled above, so that first fill does
            // not run it. Later fills from the unit sheet do run it.
            findViewById<EditText>(R.id.et_unit_code)?.addTextChangedListener(watcher)
            findViewById<EditText>(R.id.et_sell_price)?.addTextChangedListener(watcher)


            findViewById<TextView>(R.id.tv_target_unit)?.setOnClickListener { _ ->
                showUnitSheet(it.units, selectedUnit.id)
            }
        }

        findViewById<TextView>(R.id.tv_decrease)?.setOnClickListener {
            val qty = Integer.parseInt(findViewById<TextView>(R.id.tv_quantity)?.text?.toString())
            // Quantity never goes below 1. When it reaches 1, the decrease button gets the grey
            // shape to show it cannot go lower.
            if (qty > 1) {
                findViewById<TextView>(R.id.tv_quantity)?.text = "${qty - 1}"
                findViewById<TextView>(R.id.tv_target_quantity)?.text =
                        "${selectedUnit.conversionRate * findViewById<TextView>(R.id.tv_quantity)?.text.toString().toInt()}"
                if (Integer.parseInt(findViewById<TextView>(R.id.tv_quantity)?.text?.toString()) == 1) {
                    findViewById<TextView>(R.id.tv_decrease)?.setBackgroundResource(R.drawable.shape_black54_left_round)
                }
            }

        }
        findViewById<TextView>(R.id.tv_increase)?.setOnClickListener {
            val qty = Integer.parseInt(findViewById<TextView>(R.id.tv_quantity)?.text?.toString())
            // Quantity never goes above the bundle's stock. This needs a non-null bundle, or the
            // !! throws.
            if (qty < bundle!!.stock) {
                findViewById<TextView>(R.id.tv_quantity)?.text = "${qty + 1}"
                findViewById<TextView>(R.id.tv_target_quantity)?.text =
                        "${selectedUnit.conversionRate * findViewById<TextView>(R.id.tv_quantity)?.text.toString().toInt()}"
                // Going from 1 to 2 is the only step that makes decrease possible again, so the
                // blue shape is restored only at 2.
                if (Integer.parseInt(findViewById<TextView>(R.id.tv_quantity)?.text?.toString()) == 2) {
                    findViewById<TextView>(R.id.tv_decrease)?.setBackgroundResource(R.drawable.shape_blue_left_round)
                }
            }

        }


        findViewById<TextView>(R.id.tv_next)?.setOnClickListener {
            // The user's choices are written into the same bundle object that came in, and that
            // object is then passed on to the confirm screen.
            bundle!!.quantity = Integer.parseInt(findViewById<TextView>(R.id.tv_quantity)?.text?.toString())
            bundle!!.targetCode = findViewById<EditText>(R.id.et_unit_code)?.text.toString()
            // rawValue gives the unformatted number from the currency field. A null field or value
            // falls back to 0.0.
            bundle!!.targetSellPrice = findViewById<BlankCurrencyEditText>(R.id.et_sell_price)?.rawValue?.toDouble() ?: 0.0
            bundle!!.targetCostPrice = findViewById<BlankCurrencyEditText>(R.id.et_cost_price)?.rawValue?.toDouble() ?: 0.0
            // This parses the computed target quantity back from its text, so that text must hold
            // a plain integer.
            bundle?.targetQuantity = Integer.parseInt(findViewById<TextView>(R.id.tv_target_quantity)?.text?.toString())
            bundle?.targetProductId = selectedUnit.productId
            bundle?.targetUnitName = selectedUnit.name
            bundle?.targetUnitId = selectedUnit.id

            // Request code 10004 must match the check in onActivityResult.
            startActivityForResult(POSConvertConfirmActivity.createIntent(this@POSConvertUnitActivity, bundle!!),
                    10004)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the confirm screen closes this screen. Any other result leaves
        // the user here to edit.
        if (requestCode == 10004 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's home arrow acts the same as the back button.
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * The id marks which unit's row shows the filled radio icon.
     */
    private fun showUnitSheet(units: List<ProductUnit>, id: Int) {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_pos_unit_dialog, null)
        dialog.setContentView(view)

        val llUnit = view.findViewById<LinearLayout>(R.id.ll_unit)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)

        llUnit.removeAllViews()
        // map is used only to loop over the units, and its result is dropped. Each unit gets its
        // own inflated row.
        units.map {
            val vu = layoutInflater.inflate(R.layout.view_holder_pos_unit, null)

            vu.findViewById<ImageView>(R.id.iv_radio).setBackgroundResource(
                    if (id == it.id) R.drawable.ic_common_action_radioon_color
                    else R.drawable.ic_common_action_radiooff_gray
            )
            vu.findViewById<TextView>(R.id.tv_unit_name).text = it.name
            // Picking a unit refreshes the target unit fields and closes the sheet
            vu.setOnClickListener { _ ->
                selectedUnit = it
                findViewById<TextView>(R.id.tv_target_unit)?.text = it.name
                // The target is recomputed with the new rate and the current quantity, so
                // switching units keeps the quantity the user chose.
                findViewById<TextView>(R.id.tv_target_quantity)?.text = "${selectedUnit.conversionRate *
                        findViewById<TextView>(R.id.tv_quantity)?.text.toString().toInt()}"
                // Setting this text runs the Next-enabling watcher.
                findViewById<EditText>(R.id.et_unit_code)?.setText(it.code)
                findViewById<TextView>(R.id.tv_sell_price_label)?.text = "Harga Jual (${it.name})"
                findViewById<TextView>(R.id.tv_cost_price_label)?.text = "Harga Modal (${it.name})"
                dialog.dismiss()
            }

            llUnit.addView(vu)
        }

        ivClose?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    companion object Launcher {
        /**
         * Puts the bundle under the same "BUNDLE" key that the lazy property reads.
         */
        fun createIntent(context: Context, bundle: ConvertBundle): Intent =
                Intent(context,
                        POSConvertUnitActivity::class.java).putExtra("BUNDLE", bundle)
    }
}
