/*
 * Shows a read-only list of the verification answers for one field group so the user can confirm
 * them. onCreate sets the title and toolbar, inflates the layout, sets up the terms text and the
 * list, then observes the view model's fields for the group id from the launching intent. A
 * loading state toggles a placeholder, success flattens each field into one or more rows for the
 * adapter, and failure goes to the shared error handler. The save button only returns RESULT_OK
 * and closes, and callers should launch through createIntent so the group id extra is present.
 */
package com.ixrozo.android.verification.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.ClickableSpanItem
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.recharge.util.ToolbarHelper
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_verification_confirmation.*
import core.app.main.verification.form.model.AreaItem
import app.module.main.verification.field.viewmodel.FormFieldViewModel
import lib.core.base.navigation.RechargeViewModel
import lib.shared.app.verification.adapter.VerificationConfirmationAdapter
import lib.shared.app.verification.model.ConfirmationItem
import lib.shared.app.verification.model.Coordinate
import lib.shared.app.verification.viewholder.MapViewHolder
import org.koin.android.ext.android.inject

class VerificationConfirmationActivity: DaggerAppCompatActivity() {

    /**
     * Read once, on first use, from the launching intent; it falls back to 0 when the extra is
     * missing, so a launch without createIntent asks for group 0.
     */
    private val groupId: Int by lazy { intent.getIntExtra("KEY_GROUP_ID", 0) }

    /**
     * Filled by Dagger during super.onCreate, which therefore has to run before viewModel is first
     * read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Resolved through Koin rather than the Dagger graph; it is used only to build the web intents
     * opened from the terms text.
     */
    private val presenter: RechargeViewModel by inject()

    /**
     * Lazy so that the injected factory already exists when onCreate first touches it;
     * ViewModelProviders scopes the instance to this activity, so it outlives configuration
     * changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(FormFieldViewModel::class.java) }

    private val adapter by lazy { VerificationConfirmationAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = getString(R.string.action_bar_verification_confirmation)
        ToolbarHelper.setupToolbar(this)

        setContentView(R.layout.activity_verification_confirmation)

        // Both setup calls use the synthetic view references, so they must come after
        // setContentView; views that are absent are skipped by the safe calls.
        setupTermsText()
        setupRecyclerView()

        // The activity's lifecycle is passed as the LifecycleOwner, so updates stop arriving once
        // the activity is destroyed.
        viewModel.getFields(groupId).observe(this::getLifecycle, object : Observer<Resource<List<AreaItem>>> {
            override fun onChanged(t: Resource<List<AreaItem>>) {
                when (t) {
                    is Resource.Loading -> {
                        // The loading placeholder is laid over cl_root while isLoading is true and
                        // removed when it is false.
                        if (t.isLoading) ViewStateUtils.showLayout(cl_root, R.layout.layout_loading_default_list)
                        else ViewStateUtils.hideLayout(cl_root)
                    }
                    is Resource.Success -> {
                        // Each field maps to its own list of rows, and the fold then concatenates
                        // these lists in order; for example, fields [Nik, Address, other] give 1 +
                        // 7 + 1 = 9 rows.
                        t.data.map { e ->
                            when (e) {
                                is AreaItem.Nik -> listOf(
                                    ConfirmationItem(e.label, e.answer, e.description, "nik")
                                )
                                is AreaItem.Photo -> listOf(
                                    ConfirmationItem(e.label, e.answer, e.description, "photo")
                                )
                                is AreaItem.Address -> {
                                    // The address answer is a JSON object; each part becomes its own row
                                    val json = Gson().fromJson(e.answer, JsonObject::class.java)
                                    // Labels come from the field's per-part objects and values
                                    // from the parsed answer, and every row repeats the field's
                                    // description. For the map row, the "map" string is split on
                                    // commas, so "-6.2,106.8" gives Coordinate(-6.2, 106.8), while
                                    // the row's value keeps the whole raw answer.
                                    listOf(
                                        ConfirmationItem(e.province["label"].asString, json["province"].asString, e.description, "text"),
                                        ConfirmationItem(e.city["label"].asString, json["city"].asString, e.description, "text"),
                                        ConfirmationItem(e.district["label"].asString, json["district"].asString, e
                                            .description, "text"),
                                        ConfirmationItem(e.village["label"].asString, json["village"].asString, e
                                            .description, "text"),
                                        ConfirmationItem(e.postalCode["label"].asString, json["postalCode"].asString, e
                                            .description, "text"),
                                        ConfirmationItem(e.address["label"].asString, json["address"].asString, e
                                            .description, "text"),
                                        ConfirmationItem(
                                            label = e.map["label"].asString,
                                            value = e.answer,
                                            description = e.description,
                                            type = "map",
                                            mapValue = Coordinate(
                                                json["map"].asString.split(",").first().toDouble(),
                                                json["map"].asString.split(",").last().toDouble()
                                            )
                                        )
                                    )
                                }
                                else -> e.let {
                                    // Any other field kind becomes a single plain text row.
                                    listOf(ConfirmationItem(it.label, it.answer, it.description, "text"))
                                }
                            }
                        }.fold(emptyList<ConfirmationItem>()) { acc, items ->
                            acc + items
                        }.let {
                            // The adapter receives the complete flattened list in one call, in
                            // field order.
                            adapter.setItems(it)
                        }

                    }
                    is Resource.Failure -> {
                        // The throwable is handed to the shared handler, and the list keeps
                        // whatever it showed before.
                        ErrorHandler.handleError(this@VerificationConfirmationActivity, t.throwable)
                    }
                }
            }
        })

        // Confirming sends RESULT_OK with no data back to the caller and closes; the caller
        // decides what happens next.
        btSaveProfile?.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    /**
     * Builds the terms sentence from six spans, joined in order. Only the two spans marked true
     * have actions: one opens the terms page and the other the privacy page, each through a web
     * intent built from a title and a URL resource.
     */
    private fun setupTermsText() {
        tv_terms_and_condition?.let {

            ActivityUtils.setClickableSpans(it, listOf(
                ClickableSpanItem(getString(com.ixrozo.android.R.string.label_syarat_ketentuan_ktp_one), false) { },
                ClickableSpanItem(" ", false) { },
                ClickableSpanItem(getString(com.ixrozo.android.R.string.label_terms_and_condition_two),
                    true) {
                    startActivity(
                        presenter.createWebIntent(
                            this@VerificationConfirmationActivity,
                            getString(com.ixrozo.android.R.string.title_account_info_terms_and_conditions),
                            getString(com.ixrozo.android.R.string.url_term_and_conditions)
                        )
                    )
                },
                ClickableSpanItem(getString(com.ixrozo.android.R.string.label_terms_and_condition_three),
                    false) { },
                ClickableSpanItem(getString(com.ixrozo.android.R.string.label_terms_and_condition_four),
                    true) {
                    startActivity(
                        presenter.createWebIntent(
                            this@VerificationConfirmationActivity,
                            getString(com.ixrozo.android.R.string.title_account_info_privacy_policy),
                            getString(com.ixrozo.android.R.string.url_privacy_policy)
                        )
                    )
                },
                ClickableSpanItem(getString(com.ixrozo.android.R.string.label_syarat_ketentuan_ktp_two), false) { }
            ))
        }
    }

    /**
     * The toolbar's home arrow behaves like back; a null item, or any other id, goes to the
     * superclass.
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

    private fun setupRecyclerView() {
        rv_confirmation?.adapter = adapter
        rv_confirmation?.addItemDecoration(
            DividerItemDecoration(
                this,
                1
            )
        )

        // Release the map of a recycled row
        rv_confirmation?.setRecyclerListener {
            // Only map rows hold a map; the safe calls skip a holder whose map is null, and the
            // reset keeps a reused row from showing the previous location.
            if (it is MapViewHolder) {
                it.map?.clear()
                it.map?.setMapType(0)
            }
        }
    }

    companion object {
        /**
         * Stores groupId under the same key that the groupId property reads, so this is the
         * intended way to launch the screen.
         */
        fun createIntent(context: Context, groupId: Int) : Intent {
            return Intent(context, VerificationConfirmationActivity::class.java).apply {
                putExtra("KEY_GROUP_ID", groupId)
            }
        }
    }
}
