/*
 * Shows the registration landing page for a product. onCreate requests registration data for the
 * codes in the launch intent, and an inner observer reacts to each loading, failure or success
 * emission. On success it parses a JSON schema string for the amount limits, prints the minimum
 * and wires the register button. The button packs the limits, schema code and name, biller name,
 * codes and first link URL into parameters for the amount-entry activity. Errors from the request
 * and from schema parsing both go to the shared handleError helper.
 */
package com.ixrozo.android.product.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.common.extension.CurrencyFormatter
import app.core.main.product.BSARegisterViewModel
import shared.core.app.product.model.BSARegisterAmountParams
import app.core.main.product.entity.BsaRegisterData
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.setupToolbar
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel

class BSARegisterActivity : AppCompatActivity() {

    // View model resolved lazily through the DI container, scoped to this activity
    private val viewModel: BSARegisterViewModel by viewModel()

    /**
     * The loading dialog is not built until it is first used.
     */
    private val activityHelper by lazy { LoadingDialog(this) }

    /**
     * The activity is the lifecycle owner, so updates stop once it is destroyed. Missing extras
     * reach the view model as null.
     */
    private fun loadRegistration() {
        viewModel.getRegisterData(
            intent.getStringExtra(CATEGORY_CODE),
            intent.getStringExtra(TYPE_CODE),
            intent.getStringExtra(OPERATOR_CODE)
        ).observe(this, ResultObserver())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bsa_register_landing)

        setupToolbar()
        loadRegistration()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class ResultObserver : Observer<Resource<BsaRegisterData>> {

        override fun onChanged(entity: Resource<BsaRegisterData>) {

            // Each emission is in one of three states, and Loading shows or hides the dialog
            // according to the flag it carries.
            when (entity) {

                is Resource.Loading -> activityHelper.setLoading(entity.loading)

                is Resource.Failure -> {
                    this@BSARegisterActivity.handleError(entity.throwable)
                }

                is Resource.Success<*> -> {

                    // Success is matched with a star projection, so the payload is cast back to
                    // BsaRegisterData here.
                    val bsa = entity.data as BsaRegisterData
                    // When there are no items, both properties and propertySchemas are null.
                    val properties = bsa.items.firstOrNull()
                    val propertySchemas = properties?.propertySchemas

                    try {
                        // The amount limits live in the first schema's "properties" object
                        val arraySchema = JSONArray(propertySchemas)
                            .takeUnless { it.isNull(0) }

                        // takeUnless turns an array whose first slot is null or absent into null,
                        // so the lookups here yield null. A schema object lacking a "properties"
                        // or "amount" key instead throws a JSONException into the catch.
                        val schema = arraySchema?.getJSONObject(0)
                        val schemaProperties = schema?.getJSONObject("properties")
                        val amountObject = schemaProperties?.getJSONObject("amount")

                        // The minimum is passed through CurrencyFormatter and prefixed with
                        // "Minimum: Rp ". When the amount object is null, the figure shown is
                        // formatted from 0.0.
                        findViewById<TextView>(R.id.textMinimum)?.text =
                            "Minimum: Rp ${CurrencyFormatter.format(
                                amountObject?.getDouble("minimum") ?: 0.0
                            )}"

                        // The safe call leaves the button without a listener if the layout has no
                        // such view.
                        findViewById<Button>(R.id.buttonRegister)?.setOnClickListener {

                            // This lambda runs on click, after the try block has exited. If firstOrNull
                            // returns null, toString produces the text "null".
                            val schemaCode = bsa.items.firstOrNull()?.code.toString()
                            val schemaName = bsa.items.firstOrNull()?.name.toString()
                            val billerName = bsa.billerName

                            // Both limits fall back to 0.0 only when the whole amount object is
                            // null, not when a single key is absent.
                            val maximum = amountObject?.getDouble("maximum") ?: 0.0
                            val minimum = amountObject?.getDouble("minimum") ?: 0.0

                            val data = BSARegisterAmountParams(
                                schemaName = schemaName,
                                billerName = billerName,
                                schemaCode = schemaCode,
                                maximum = maximum,
                                minimum = minimum,
                                categoryCode = intent.getStringExtra(CATEGORY_CODE).orEmpty(),
                                typeCode = intent.getStringExtra(TYPE_CODE).orEmpty(),
                                baseUrl = bsa.links.firstOrNull()?.url.orEmpty()
                            )

                            // The next screen receives every value through the single params
                            // object rather than as separate extras.
                            val nextIntent = BSARegisterAmountActivity.createIntent(
                                this@BSARegisterActivity,
                                data
                            )
                            startActivity(nextIntent)
                        }

                    } catch (e: Throwable) {
                        // Parsing failures are logged and passed to handleError. The screen stays
                        // up without the minimum text or a register action.
                        e.printStackTrace()
                        this@BSARegisterActivity.handleError(e)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * These keys must match the ones read in loadRegistration and in the click handler.
         */
        private const val CATEGORY_CODE = "CATEGORY_CODE"
        private const val TYPE_CODE = "TYPE_CODE"
        private const val OPERATOR_CODE = "OPERATOR_CODE"

        fun createIntent(
            context: Context,
            categoryCode: String,
            typeCode: String,
            operatorCode: String
        ): Intent {
            val intent = Intent(context, BSARegisterActivity::class.java)
            intent.putExtra(CATEGORY_CODE, categoryCode)
            intent.putExtra(TYPE_CODE, typeCode)
            intent.putExtra(OPERATOR_CODE, operatorCode)
            return intent
        }
    }
}
