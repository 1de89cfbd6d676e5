/*
 * Runs one screen that adds a store product, or renames or deletes an existing one. Callers build
 * the launch intent with createIntent, giving a mode and, for editing, the product id and current
 * name. onCreate reads the mode to set the title, fill in the name field and show or hide the
 * delete button. Submitting runs addProduct or editProduct, and deleting runs deleteProduct. Each
 * of these observes a Resource stream: loading toggles the shared LoadingDialog, success closes
 * the screen and failure goes to ErrorHandler.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.base.presentation.ConfirmDialog
import com.ixrozo.android.base.presentation.ConfirmDialogParams
import com.ixrozo.android.base.presentation.InputValidation
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.directory.viewmodel.StoreProductViewModel
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.design.atom.input.BigInputCustomView
import org.koin.androidx.viewmodel.ext.android.viewModel
import n.j.c.c.ViewUtils

class StoreSettingProductInputActivity : AppCompatActivity() {

    /**
     * Supplied by Koin's viewModel delegate, so it is scoped to this activity.
     */
    private val useCase: StoreProductViewModel by viewModel()
    /**
     * Lazy, so the dialog is built the first time a Loading state arrives rather than during field
     * setup.
     */
    private val presenter: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    companion object {
        private const val MODE = "MODE"
        private const val PRODUCT_ID = "PRODUCT_ID"
        private const val PRODUCT_NAME = "PRODUCT_NAME"

        /**
         * Only these two values are handled. With any other mode, neither branch in onCreate runs,
         * so the layout defaults stay and submitting does nothing.
         */
        private const val ADD_MODE = 0
        private const val EDIT_MODE = 1

        fun createIntent(
            context: Context,
            inputMode: Int,
            productId: Int? = null,
            productName: String? = null
        ): Intent {
            val intent = Intent(
                context,
                StoreSettingProductInputActivity::class.java
            ).apply {
                putExtra(MODE, inputMode)
                // Id and name may be null in add mode. editProduct then reads the id as 0 and the
                // delete path reads the name as an empty string.
                putExtra(PRODUCT_ID, productId)
                putExtra(PRODUCT_NAME, productName)
            }
            return intent
        }
    }

    /**
     * A missing MODE extra falls back to 0, which is ADD_MODE.
     */
    private val mode by lazy { intent.getIntExtra(MODE, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_setting_product_input)
        ToolbarHelper.setup(this)
        when (mode) {
            ADD_MODE -> {
                supportActionBar?.title =
                    getString(R.string.label_store_setting_add_product)
                val bigInputCustomView =
                    findViewById<BigInputCustomView>(R.id.input_product_name)
                bigInputCustomView.setTitle(getString(R.string.label_store_product_name_title))
                ViewUtils.hide(findViewById<TextView>(R.id.btn_delete))
            }
            EDIT_MODE -> {
                supportActionBar?.title =
                    getString(R.string.label_store_setting_edit_product)
                val bigInputCustomView =
                    findViewById<BigInputCustomView>(R.id.input_product_name)
                bigInputCustomView.setTitle(getString(R.string.label_store_product_edit_name_title))
                bigInputCustomView.setText(intent.getStringExtra(PRODUCT_NAME) ?: "")
                // Moves the cursor to the end of the prefilled name. For example, "Tea" puts the
                // selection at 3.
                bigInputCustomView.editText.setSelection(bigInputCustomView.text.length)
                ViewUtils.show(findViewById<TextView>(R.id.btn_delete))
            }
        }

        // The rule and the submit action both read inputText, which is trimmed. For example, "  ab
        // " becomes "ab", length 2, which is below 3. The mode is checked when the user submits.
        InputValidation.bind(
            findViewById<BigInputCustomView>(R.id.input_product_name).editText,
            findViewById<Button>(R.id.btn_submit),
            {
                // Product names need at least three characters
                inputText.length >= 3
            },
            {
                when (mode) {
                    ADD_MODE -> addProduct(inputText)
                    EDIT_MODE -> editProduct(inputText)
                }
            }
        )

        // The listener is attached in both modes, but in add mode the button is hidden.
        findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            ConfirmDialog.factory.create(
                this,
                ConfirmDialogParams(
                    getString(R.string.title_delete_store_product_dialog),
                    getString(R.string.label_delete_store__product_dialog),
                    getString(R.string.label_delete),
                    getString(R.string.label_cancel),
                    {
                        // Deletion uses the name given at launch, not PRODUCT_ID and not the text
                        // now in the field. Renaming in the field before deleting still passes the
                        // original name.
                        deleteProduct(intent.getStringExtra(PRODUCT_NAME) ?: "")
                    }
                )
            ).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's home arrow acts like back. Any other item goes to the default handling.
        return when (item?.itemId == android.R.id.home) {
            true -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun deleteProduct(productName: String) {
        // The observer is tied to this activity's lifecycle. Success closes the screen without
        // setting a result.
        useCase.deleteProduct(productName).observe(
            this,
            Observer {
                when (it) {
                    is Resource.Loading -> {
                        presenter.setLoading(it.isLoading)
                    }
                    is Resource.Success -> {
                        finish()
                    }
                    is Resource.Failure -> {
                        ErrorHandler.handle(this, it.error)
                    }
                }
            }
        )
    }

    private fun addProduct(productName: String) {
        // Works like deleteProduct. The trimmed name has already passed the three-character rule.
        useCase.addProduct(productName).observe(
            this,
            Observer {
                when (it) {
                    is Resource.Loading -> {
                        presenter.setLoading(it.isLoading)
                    }
                    is Resource.Success -> {
                        finish()
                    }
                    is Resource.Failure -> {
                        ErrorHandler.handle(this, it.error)
                    }
                }
            }
        )
    }

    private fun editProduct(productName: String) {
        // Falls back to id 0 when PRODUCT_ID was not supplied.
        useCase.editProduct(
            intent?.getIntExtra(PRODUCT_ID, 0) ?: 0,
            productName
        ).observe(
            this,
            Observer {
                when (it) {
                    is Resource.Loading -> {
                        presenter.setLoading(it.isLoading)
                    }
                    is Resource.Success -> {
                        finish()
                    }
                    is Resource.Failure -> {
                        ErrorHandler.handle(this, it.error)
                    }
                }
            }
        )
    }

    /**
     * Read fresh from the field on each access and trimmed, so the validation and the submitted
     * value always match.
     */
    private val inputText: String
        get() {
            return findViewById<BigInputCustomView>(R.id.input_product_name).editText.text.toString().trim()
        }
}
