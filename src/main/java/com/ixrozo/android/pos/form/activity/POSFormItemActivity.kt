/*
 * Runs a form for adding or editing a point-of-sale item, set up by the four intent extras that
 * createIntent writes. onCreate reads the passed PosItemEntity and prefills the fields when it has
 * both an id and a catalogId. It then wires the text watchers that gate btnNext and starts
 * observing unit options. For a new catalog item, the first press of btnNext only reveals the
 * rlFormCatalog section; a later press builds an entity and saves it through viewModel.saveItem. A
 * successful save, or any submit outside catalog mode, ends with a result holding name, prices and
 * barcode. Name suggestions are observed only while nameEditText has focus, and the observer is
 * removed on blur, on IME done or when a suggestion is picked.
 */
package com.ixrozo.android.pos.form.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.ixrozo.android.R
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.extension.showErrorDialog
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.widget.picker.UnitOption
import com.ixrozo.android.widget.picker.UnitPickerDialog

import java.util.Locale

import kotlinx.android.synthetic.main.activity_pos_form.*

import org.koin.androidx.viewmodel.ext.android.viewModel

import shared.common.app.pos.data.entity.PosItemEntity
import shared.common.app.pos.data.entity.PosItemOption
import shared.common.app.pos.viewmodel.PosItemViewModel
import app.shared.common.SimpleTextWatcher
import core.modules.common.ext.hide
import com.ixrozo.common.extension.setAmount
import shared.common.util.ext.setOnImeDoneListener
import core.modules.common.ext.show

class POSFormItemActivity : AppCompatActivity() {

    private val viewModel: PosItemViewModel by viewModel()

    private val progressDialog by lazy { LoadingDialog(this) }
    private val adapter by lazy { PosUnitAdapter(this) }

    /**
     * In catalog mode, builds the entity from the form. Id, catalogId and barcode come from
     * posItem, or 0 and "" when it is null. The boolean argument is true when the stock field has
     * non-blank text. Stock and minimum stock become 0 when they are not integers. The unit id is
     * read from tvSelectedUnit's tag, or 0 when the tag is not an Int. Outside catalog mode
     * nothing is saved; the activity just returns the result.
     */
    private fun submitItem(posItem: PosItemEntity?) {
        if (intent.getBooleanExtra("IS_CATALOG", false)) {
            val requestBody = PosItemEntity(
                posItem?.id ?: 0,
                posItem?.catalogId ?: 0,
                nameEditText?.text.toString(),
                0,
                etMinimumStock?.text.toString().toIntOrNull() ?: 0,
                priceEditText?.rawValue!!.toDouble(),
                priceBaseEditText?.rawValue!!.toDouble(),
                posItem?.barcode ?: "",
                !etStock?.text.toString().trim().isEmpty(),
                etStock?.text?.toString()?.toIntOrNull() ?: 0,
                tvSelectedUnit?.text?.toString() ?: "",
                tvSelectedUnit?.tag as? Int ?: 0
            )

            submitItemRequest(requestBody)
        } else {
            finishWithBarcode(posItem?.barcode.toString())
        }
    }

    companion object {
        /**
         * The extra keys must match the ones read in onCreate and submitItem. POS_ITEM_ENTITY is
         * required because onCreate unwraps it with !!. onlyBasePrice hides the selling-price row
         * and changes the rule that enables the button.
         */
        fun createIntent(
            context: Context,
            posItemEntity: PosItemEntity,
            isCatalog: Boolean,
            isNew: Boolean,
            onlyBasePrice: Boolean = false
        ): Intent {
            return Intent(context, POSFormItemActivity::class.java).apply {
                putExtra("IS_CATALOG", isCatalog)
                putExtra("POS_ITEM_ENTITY", posItemEntity)
                putExtra("IS_NEW", isNew)
                putExtra("ONLY_BASE_PRICE", onlyBasePrice)
            }
        }
    }

    /**
     * Each call observes the LiveData returned by saveItem, which receives the IS_NEW flag.
     * Loading toggles the progress dialog, success returns the item's barcode, and failure shows a
     * toast.
     */
    private fun submitItemRequest(item: PosItemEntity) {
        val observer = Observer<Resource<Unit>> {
            when (it) {
                is Resource.Loading -> setLoading(it.isLoading)
                is Resource.Success -> finishWithBarcode(item.barcode)
                is Resource.Failure -> showErrorWithToast(it.error)
            }
        }
        viewModel.saveItem(
            item,
            intent.getBooleanExtra("IS_NEW", false)
        )
            .observe(this, observer)
    }

    /**
     * The chosen unit's name goes into the label and its id into the tag. submitItem and
     * bindPosItems read that tag back as the selected unit id.
     */
    private fun createUnitPicker(list: List<UnitOption>) = UnitPickerDialog(
        this, UnitPickerDialog.UnitPickerConfig(
            "Satuan Unit",
            list
        ) {
            tvSelectedUnit?.text = it.name
            tvSelectedUnit?.tag = it.id
        }
    )

    /**
     * While the catalog section is showing, back returns to the first step, undoing what the
     * btnNext handler did to the button label and both layouts.
     */
    override fun onBackPressed() {
        if (rlFormCatalog?.visibility == View.VISIBLE) {
            btnNext?.text = "LANJUT"
            rlFormCatalog?.let { it.hide() }
            cl_input?.let {
                it.show()
            }

        } else {
            super.onBackPressed()
        }
    }

    private fun showError(e: Throwable) {
        handleError(e)
    }

    /**
     * The toast text is the handled error's message, which is unwrapped with !!.
     */
    private fun showErrorWithToast(e: Throwable) {
        handleError(e, { err ->
            Toast.makeText(this, err.message!!, Toast.LENGTH_SHORT).show()
        })
    }

    private fun setLoading(isLoading: Boolean) {
        progressDialog.setLoading(isLoading)
    }

    /**
     * An empty list hides the suggestion view instead of showing an empty list. The click listener
     * is set again on every emission.
     */
    private fun showUnitSuggestions(list: List<String>) {
        if (list.isNotEmpty()) {
            rvSuggestion?.let { it.show() }
            adapter.setItems(list)
            adapter.notifyDataSetChanged()

            // The observer is removed because setText triggers onTextChanged, which searches
            // again; without the observer, those new results are not shown.
            adapter.setOnItemClickListener {
                nameEditText?.setText(it)
                removeUnitObservers()

                rvSuggestion?.let { r ->
                    r.hide()
                }

            }

        } else {
            rvSuggestion?.let { it.hide() }
        }
    }

    /**
     * Picks the option whose id equals the current tag, which comes from the edited item or an
     * earlier pick, and otherwise the last option. For example, tag 3 with ids [1, 2, 3] selects
     * 3, while no tag selects the last option. The list must be non-empty because last() throws
     * otherwise.
     */
    private fun bindPosItems(list: List<PosItemOption>) {
        val selectedItem: PosItemOption = list
            .find { it.id == tvSelectedUnit?.tag }
            ?: list.last()
        // The flag is set before mapping, so the picker's UnitOption list shows this option as
        // selected.
        selectedItem.isSelected = true
        tvSelectedUnit?.text = selectedItem.name
        tvSelectedUnit?.tag = selectedItem.id
        val dialog = createUnitPicker(list.map { UnitOption(it.id, it.name, it.isSelected) })
        llUnitLayout?.setOnClickListener {
            dialog.show()
        }
    }

    private fun finishWithBarcode(s: String) {
        finishWithResult(s)
    }

    /**
     * Returns name, base price, selling price (both as Double) and the barcode with RESULT_OK,
     * then closes the activity.
     */
    private fun finishWithResult(s: String) {

        val intent = Intent()
        intent.putExtra("name", nameEditText?.text.toString())
        intent.putExtra("priceBase", priceBaseEditText?.rawValue!!.toDouble())
        intent.putExtra("price", priceEditText?.rawValue!!.toDouble())
        intent.putExtra("barcode", s)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Drops every observer this activity added to nameSuggestions. Each focus gain adds a new one,
     * so without this they would pile up.
     */
    private fun removeUnitObservers() {
        viewModel.nameSuggestions.removeObservers(this)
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_form)
        setupToolbar()

        // The title is chosen here first; the non-catalog branch below runs afterwards and
        // overrides both the title and the button label.
        if (intent.getBooleanExtra("IS_NEW", false)) {
            supportActionBar?.title = getString(R.string.actionbar_title_add_item)
        } else {
            supportActionBar?.title = getString(R.string.actionbar_title_edit_item)
            btnNext?.text = "SIMPAN"
            btnCategory?.let { it.hide() }
        }

        if (!intent.getBooleanExtra("IS_CATALOG", false)) {
            supportActionBar?.title = "Input Manual"
            btnNext?.text = "Tambah Barang"
        }

        if (intent.getBooleanExtra("ONLY_BASE_PRICE", false)) {
            llSellingPrice?.let { it.hide() }
        }

        // The activity cannot run without the entity extra.
        val posItem: PosItemEntity = intent?.getParcelableExtra<PosItemEntity>("POS_ITEM_ENTITY")!!
        // Both price fields are formatted for the id-ID locale with no decimal digits.
        priceBaseEditText.setLocale(Locale("id", "ID"))
        priceEditText.setLocale(Locale("id", "ID"))
        priceBaseEditText.setDecimalDigits(0)
        priceEditText.setDecimalDigits(0)

        rvSuggestion?.adapter = adapter
        rvSuggestion.addItemDecoration(DividerItemDecoration(this, 1))

        // The enable rule is: a new item needs a name, base price and selling price; an edit needs
        // a name and selling price. Because the ONLY_BASE_PRICE check runs last, it replaces both
        // with name plus base price. For example, with the selling-price row hidden, a name and a
        // base price alone enable the button.
        val watcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                val isNew = intent.getBooleanExtra("IS_NEW", false)
                if (isNew) {
                    btnNext?.apply {
                        isEnabled = ((nameEditText?.text?.toString() ?: "")
                            .isNotBlank())
                                && (priceBaseEditText?.text.toString().isNotEmpty())
                                && (priceEditText?.text.toString().isNotEmpty())
                    }
                } else {
                    btnNext?.apply {
                        isEnabled = ((nameEditText?.text?.toString() ?: "")
                            .isNotBlank())
                                && (priceEditText?.text.toString().isNotEmpty())
                    }
                }


                if (intent.getBooleanExtra("ONLY_BASE_PRICE", false)) {

                    btnNext?.apply {
                        isEnabled = ((nameEditText?.text?.toString() ?: "")
                            .isNotBlank())
                                && (priceBaseEditText?.text.toString().isNotEmpty())
                    }
                }
            }

        }
        nameEditText?.addTextChangedListener(watcher)
        priceBaseEditText?.addTextChangedListener(watcher)
        priceEditText?.addTextChangedListener(watcher)

        // The special-price and minimum-stock rows appear only while the stock field has non-blank
        // text.
        etStock?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                if (etStock?.text.toString().trim().isNotEmpty()) {
                    llSpecialPrice?.let {
                        it.show()
                    }
                    llMinimumStock?.let {
                        it.show()
                    }
                } else {
                    llSpecialPrice?.let {
                        it.hide()
                    }
                    llMinimumStock?.let {
                        it.hide()
                    }
                }
            }

        })

        nameEditText?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                observeUnitList()
            } else {
                removeUnitObservers()
                rvSuggestion?.let {

                    it.hide()
                }
            }
        }

        // Finishing the name clears the suggestions and moves focus to the base price.
        nameEditText?.let {
            it.setOnImeDoneListener {
                removeUnitObservers()

                rvSuggestion?.let { r ->
                    r.hide()
                }

                priceBaseEditText?.requestFocus()
            }
        }

        // The watchers were added above, so these setText calls recompute the button state.
        // Setting the stock text also reveals its dependent rows. Unit, stock and minimum stock
        // are restored only when hasStock is true.
        if (posItem.id != 0 && posItem.catalogId != 0) {
            val spesialPrice = posItem.hasStock
            nameEditText?.setText(posItem.name)
            priceBaseEditText?.setAmount(posItem.priceBase)
            priceEditText?.let {
                it.setAmount(
                    posItem.price
                )
            }
            if (spesialPrice) {
                tvSelectedUnit?.text = posItem.unitName
                tvSelectedUnit?.tag = posItem.unitId
                etStock?.setText(posItem.stock.toString())
                etMinimumStock?.setText(posItem.minimumStock.toString())
            }
        }

        // This watcher is added after the prefill, so filling in the name does not start a search.
        // Searching is skipped for blank text and for items that already have a barcode.
        nameEditText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                val value = text?.toString() ?: ""
                if (value.isNullOrBlank() || posItem.barcode.isNotEmpty()) {
                    rvSuggestion?.let {
                        it.hide()
                    }
                } else {
                    viewModel.searchName(value)

                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        btnNext?.setOnClickListener {
            // The form submits when the catalog section is already showing, outside catalog mode,
            // or when editing. Only the first press for a new catalog item switches to the catalog
            // section instead.
            if (rlFormCatalog?.visibility == View.VISIBLE || !intent.getBooleanExtra(
                    "IS_CATALOG",
                    false
                ) || !intent.getBooleanExtra("IS_NEW", false)
            ) {
                submitItem(posItem)
            } else {
                btnNext?.text = "SIMPAN"
                rlFormCatalog?.let {
                    it.show()
                }
                cl_input?.let {
                    it.hide()
                }
            }
        }

        observeItemOptions()
    }

    /**
     * Loading states are ignored here. Results feed the suggestion list, and failures go through
     * handleError.
     */
    private fun observeUnitList() {
        val unitListObserver = Observer<Resource<List<String>>> {
            when (it) {
                is Resource.Loading -> it.isLoading
                is Resource.Success -> showUnitSuggestions(it.data)
                is Resource.Failure -> showError(it.error)
            }
        }
        viewModel.nameSuggestions
            .observe(this, unitListObserver)
    }

    /**
     * Registered once in onCreate. Each successful emission rebinds the selected unit and builds a
     * fresh picker dialog, and failures show an error dialog.
     */
    private fun observeItemOptions() {
        viewModel.unitOptions
            .observe(this, Observer<Resource<List<PosItemOption>>> {
                when (it) {
                    is Resource.Loading -> it.isLoading
                    is Resource.Success -> bindPosItems(it.data)
                    is Resource.Failure -> handleError(it.error, {
                        showErrorDialog()
                    })
                }
            })
    }
}
