/*
 * Shows the documents required for one verification code, reloads them on every resume, and
 * submits the verification. Loads flow from DocumentListViewModel into the inherited adapter.
 * Their Resource states switch between a loading layout, a failure view with retry, and the submit
 * button's enabled state. Tapping a document opens VerificationFieldActivity for its group, and
 * returning triggers a fresh load. A successful verify closes this screen and opens a success
 * animation; a failure goes through handleError.
 */
package com.ixrozo.android.verification.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import app.module.main.verification.document.viewmodel.DocumentListViewModel
import app.module.main.verification.field.viewmodel.FormFieldViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.clear
import com.ixrozo.android.arch.extension.hide
import com.ixrozo.android.arch.extension.process
import com.ixrozo.android.arch.extension.show
import com.ixrozo.android.arch.extension.showFailure
import com.ixrozo.android.arch.extension.toast
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.form.group.activity.GroupActivity
import com.ixrozo.android.recharge.util.setup
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.error.http.ValidationError
import javax.inject.Inject

class VerificationDocumentActivity : GroupActivity() {

    companion object {
        private const val VERIFICATION_CODE = "VERIFICATION_CODE"
        private const val TITLE = "TITLE"

        /**
         * Packs the two extras this screen reads back. The verification code keys both the
         * document load and the verify call, and the title becomes the screen title.
         */
        fun createIntent(context: Context, verificationCode: String, title: String): Intent {
            return Intent(context, VerificationDocumentActivity::class.java).apply {
                putExtra(VERIFICATION_CODE, verificationCode)
                putExtra(TITLE, title)
            }
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val documentListViewModel: DocumentListViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[DocumentListViewModel::class.java]
    }
    private val submitViewModel: FormFieldViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[FormFieldViewModel::class.java]
    }

    private val loadingView by lazy { LoadingDialog(this) }
    /**
     * Read lazily from the launching intent; it is null if the extra is absent, and that value
     * goes to the view model calls unchanged.
     */
    private val verificationCode by lazy { intent.getStringExtra(VERIFICATION_CODE) }

    override fun getDescription(): String = "Isi seluruh dokumen yang diperlukan"

    /**
     * Holds the stream from the latest load so its observers can be removed before the next one;
     * because onResume reloads each time, older streams would otherwise keep updating the list.
     */
    private var documentsData: LiveData<*>? = null

    private fun loadDocuments() {
        documentsData?.removeObservers(this)
        documentListViewModel.getDocuments(verificationCode).also { documentsData = it }.observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> {
                    if (resource.isLoading) {
                        findViewById<FrameLayout>(R.id.fl_content)?.show(R.layout.layout_loading_default_list)
                    } else {
                        findViewById<FrameLayout>(R.id.fl_content)?.hide()
                    }
                }
                is Resource.Success -> {
                    val data = resource.data
                    adapter.setItems(data)

                    // Submit is disabled while any required document is unfilled. Items (required,
                    // filled) and (optional, unfilled) give true, a single (required, unfilled)
                    // item gives false, and an empty list gives true.
                    val enableButton = data.none { it.isRequired && !it.isFilled }
                    findViewById<IxrozoButton>(R.id.btn_submit)?.run {
                        isEnabled = enableButton
                    }
                }
                is Resource.Failure -> {
                    process(resource.error) {
                        findViewById<FrameLayout>(R.id.fl_content)?.showFailure {
                            message(getString(R.string.try_again))
                            // Retry starts a new load first, then clears the failure view from the
                            // content frame.
                            retry {
                                loadDocuments()
                                findViewById<FrameLayout>(R.id.fl_content)?.clear()
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(TITLE)
        setup()

        adapter.setOnItemClick {
            startActivity(VerificationFieldActivity.createIntent(this, it.groupId, it.title))
        }
    }

    /**
     * A ValidationError toasts all field messages joined with commas, then sends those fields to
     * submitViewModel, whose callback reloads the documents. A BadRequestError shows its own
     * message, and any other error shows the default toast, all inside the block given to process.
     */
    private fun handleError(exception: Throwable) {
        process(exception) {
            when (it) {
                is ValidationError -> {
                    val msg = it.fields.joinToString { field -> field.message }
                    toast(msg)

                    submitViewModel.submit(verificationCode, it.fields, { loadDocuments() })
                }
                is BadRequestError -> toast(it.errorMessage)
                else -> toast()
            }
        }
    }

    override fun observeSubmit() {
        // Each call starts a new verify request for this code; a null resource is ignored.
        documentListViewModel.verify(verificationCode).observe(this, Observer { resource ->
            resource?.apply {
                when (this) {
                    is Resource.Loading -> loadingView.setVisible(isLoading)
                    is Resource.Success -> {
                        // Finishing before the success screen starts removes this activity from
                        // the back stack, so going back from the animation does not return here.
                        finish()
                        startActivity(LottieActivity.createIntent(this@VerificationDocumentActivity, "LOTTIE_VERIFICATION_SUCCESS"))
                    }
                    is Resource.Failure -> handleError(error)
                }
            }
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

    /**
     * Reloading here refreshes each document's filled state after the user returns from a field
     * screen.
     */
    override fun onResume() {
        super.onResume()
        loadDocuments()
    }
}
