/*
 * Lists the loan documents for one survey code, lets the user open each document group to fill in
 * its fields, and submits the loan. createIntent packs the survey code, title and provider id into
 * extras, which the lazy fields and handlers read back later. onResume reloads the list on every
 * return, and the submit button's state is worked out from the loaded items. A confirmation result
 * starts submitLoan. Success closes this screen and opens a success animation, while failures go
 * through showError.
 */
package com.ixrozo.android.loan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError as handle
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.hideError as hideRetry
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.arch.extension.showError as showRetry
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.form.group.activity.GroupActivity
import com.ixrozo.android.recharge.util.setup
import com.ixrozo.android.verification.activity.VerificationFieldActivity
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.error.http.ValidationError
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.module.main.verification.field.viewmodel.FormFieldViewModel
import core.feature.loan.presentation.TermsViewModel
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory

class LoanDocumentActivity : GroupActivity() {

  private val loanViewModel: TermsViewModel by viewModel()

  private val documentViewModel: FormFieldViewModel by viewModel()

  private val loadingView: LoadingDialog by lazy {
    LoadingDialog(this)
  }

  /**
   * Read from the intent on first use. It is null if the extra is absent, and it is passed as is
   * to every view model call.
   */
  private val surveyCode by lazy {
    intent.getStringExtra("SURVEY_CODE")
  }

  override fun observeSubmit() {
    // Builds the view model through ViewModelFactory with the application and loads the provider
    // from PROVIDER_ID. The !! throws if that extra is missing.
    ViewModelFactory(application).get(RechargeViewModel::class.java)
        .loadProvider(this, intent.getStringExtra("PROVIDER_ID")!!, false)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Submit the loan once the confirmation screen returns successfully
    if (requestCode == 10004 && resultCode == Activity.RESULT_OK) {
      submitLoan()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    title = intent.getStringExtra("TITLE")
    setup()
    // The field screen starts without a result request, so any edits made there show up through
    // the reload in onResume.
    adapter.setOnItemClick {
      startActivity(
          VerificationFieldActivity.createIntent(
              this, it.groupId, it.title))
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
    // Runs after onCreate as well as after every return from another screen. Each call observes a
    // newly fetched result.
    loadDocuments()
  }

  override fun getDescription(): String {
    return "Isi Seluruh Dokumen Yang Diperlukan"
  }

  private fun loadDocuments() {
    loanViewModel.fetchDocuments(surveyCode).observe(
        this,
        androidx.lifecycle.Observer {
          when (it) {
            is Resource.Loading -> findViewById<FrameLayout>(R.id.fl_content)?.apply {
              // A Loading state with isLoading true shows the placeholder list inside fl_content;
              // false removes it.
              if (it.isLoading) {
                showLoading(R.layout.layout_loading_default_list)
              } else {
                hideLoading()
              }
            }
            is Resource.Success -> {
              adapter.setItems(it.data)
              findViewById<IxrozoButton>(R.id.btn_submit)?.apply {
                // Enabled only when every document is valid and not all of them are complete
                isEnabled = it.data.all { it.isValid() } && !it.data.all { it.isComplete }
              }
            }
            is Resource.Failure -> {
              handle(it.exception, {
                findViewById<FrameLayout>(R.id.fl_content)?.showRetry {
                  message(getString(R.string.try_again))
                  // Retry fetches again and removes the retry view from the same container.
                  setAction {
                    loadDocuments()
                    findViewById<FrameLayout>(R.id.fl_content)?.hideRetry()
                  }
                }
              })
            }
          }
        })
  }

  private fun showError(e: Throwable) {
    handle(e, {
      // For a ValidationError, the field messages are shown joined with ", ". The fields are then
      // handed to documentViewModel.submit, whose callback reloads the list. A BadRequestError
      // shows its server message, and any other error shows the default message.
      if (it is ValidationError) {
        showMessage(it.fields.joinToString { it.message })
        documentViewModel.submit(surveyCode, it.fields) {
          loadDocuments()
        }
      } else if (it is BadRequestError) {
        showMessage(it.errorMessage)
      } else {
        showMessage()
      }
    })
  }

  private fun submitLoan() {
    loanViewModel.submit(surveyCode, intent.getStringExtra("PROVIDER_ID")!!).observe(
        this,
        androidx.lifecycle.Observer {
          when (it) {
            is Resource.Loading -> {
              loadingView.setLoading(it.isLoading)
            }
            is Resource.Success -> {
              // Finishing takes this screen off the back stack, so leaving the success animation
              // does not come back here.
              finish()
              startActivity(LottieActivity.createIntent(this, "LOTTIE_LOAN_SUCCESS"))
            }
            is Resource.Failure -> showError(it.exception)
          }
        }
    )
  }

  companion object {

    /**
     * The extra keys must match those read by surveyCode, onCreate, observeSubmit and submitLoan.
     * Here verificationCode is stored under SURVEY_CODE.
     */
    fun createIntent(
      context: Context,
      verificationCode: String,
      title: String,
      providerId: String
    ) =
        Intent(context, LoanDocumentActivity::class.java).apply {
          putExtra("SURVEY_CODE", verificationCode)
          putExtra("TITLE", title)
          putExtra("PROVIDER_ID", providerId)
        }
  }
}
