/*
 * Lists the form fields of one verification group, opens each field's form, and sends the group to
 * a confirmation screen once every required field is filled. Fields come from FormFieldViewModel
 * and drive both the adapter and the submit button. They are re-observed on each resume, so edits
 * made in VerificationFormFieldActivity show up on return. A RESULT_OK from the confirmation
 * screen under request code 10004 closes this screen.
 */
package com.ixrozo.android.verification.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.module.main.fields.adapter.FieldAdapter
import app.module.main.verification.field.viewmodel.FormFieldViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.process
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.DialogParams
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.recharge.util.setup
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject

class VerificationFieldActivity : DaggerAppCompatActivity() {

    companion object {
        private const val GROUP_ID = "GROUP_ID"
        private const val TITLE = "TITLE"

        fun createIntent(context: Context, groupId: Int, title: String): Intent {
            return Intent(context, VerificationFieldActivity::class.java).apply {
                putExtra(GROUP_ID, groupId)
                putExtra(TITLE, title)
            }
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory


    private val submitViewModel: FormFieldViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[FormFieldViewModel::class.java]
    }
    /**
     * Starts empty; every successful load replaces its items.
     */
    private val adapter: FieldAdapter by lazy { FieldAdapter(emptyList()) }
    /**
     * Falls back to 0 when the intent carries no group id.
     */
    private val groupId by lazy { intent.getIntExtra(GROUP_ID, 0) }

    /**
     * Kept so the previous fields stream loses its observers before onResume subscribes to a new
     * one; otherwise every resume would add another observer.
     */
    private var fieldsData: LiveData<*>? = null

    private fun observeFields() {
        fieldsData?.removeObservers(this)
        submitViewModel.getFields(groupId).also { fieldsData = it }.observe(this, Observer { resource ->
            if (resource == null) return@Observer

            when (resource) {
                is Resource.Loading -> {

                }
                is Resource.Success -> {
                    val fields = resource.data
                    // Same rule as the document list: fields (required, unfilled) and (optional,
                    // filled) give false, and an empty list gives true.
                    val allowSubmit = fields.none { !it.isFilled && it.isRequired }
                    adapter.setItems(fields)
                    adapter.notifyDataSetChanged()
                    // The button is looked up without a null check, so activity_verification_field
                    // must contain btn_submit.
                    findViewById<IxrozoButton>(R.id.btn_submit).isEnabled = allowSubmit
                }
                is Resource.Failure -> {
                    val e = resource.error
                    // Failures are only passed to process; unlike the document list, no retry view
                    // is shown.
                    process(e)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 10004 must match the request code used to launch VerificationConfirmationActivity. Only
        // a RESULT_OK closes this screen; any other result leaves it open.
        if (requestCode == 10004
                && resultCode == Activity.RESULT_OK) {

            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_field)
        title = intent.getStringExtra(TITLE)
        setup()

        findViewById<RecyclerView>(R.id.rv_field).apply {
            adapter = this@VerificationFieldActivity.adapter
        }

        findViewById<IxrozoButton>(R.id.btn_submit).setOnClickListener {
            startActivityForResult(VerificationConfirmationActivity.createIntent(this, groupId), 10004)
        }

        // A filled field reopens its form only through the dialog's positive action. An unfilled
        // field opens its form straight away.
        adapter.setOnItemClick { field ->
            if (field.isFilled) {
                val dialog = DialogHelper.create(
                        this,
                        DialogParams(
                                title = "Isi Ulang Data?",
                                description = "Data yang sudah diisi akan hilang jika Anda mengisi ulang. Lanjutkan?",
                                positiveText = "YA",
                                positiveAction = {
                                    startActivity(VerificationFormFieldActivity.createIntent(this, field.id))
                                }
                        )
                )
                dialog.show()
                return@setOnItemClick
            }

            startActivity(VerificationFormFieldActivity.createIntent(this, field.id))
        }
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

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a field form or from a confirmation that did not
        // succeed reloads the group.
        observeFields()
    }
}
