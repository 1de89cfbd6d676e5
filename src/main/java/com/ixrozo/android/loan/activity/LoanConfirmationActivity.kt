/*
 * Shows a loan confirmation screen with a list of items loaded from the view model, an agreement
 * checkbox whose text holds two tappable links, and a submit button. The checkbox gates the
 * button, and the button sends the typed loan code with the provider id. The provider id and
 * survey code arrive as intent extras from createIntent and are read back when submitting, or when
 * the items come back not found. On success a success animation screen opens in a new task, and
 * rows holding a map are cleared as they are recycled.
 */
package com.ixrozo.android.loan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import app.shared.common.repository.AgreementRepository
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import app.modules.loan.ui.adapter.LoanConfirmationAdapter
import app.modules.loan.ui.viewholder.LoanMapViewHolder
import core.feature.loan.presentation.TermsViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.google.android.gms.maps.GoogleMap
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.presentation.ClickableSpanItem
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.attachClickableSpans
import com.ixrozo.android.recharge.util.initToolbar
import com.ixrozo.common.error.http.HttpNotFoundError
import com.ixrozo.common.error.http.NotFoundError
import com.ixrozo.common.error.http.ValidationError

class LoanConfirmationActivity : AppCompatActivity() {

  private val loanAdapter by lazy { LoanConfirmationAdapter() }
  private val viewModel: TermsViewModel by viewModel()
  private val tracker: AgreementRepository by inject()
  private val progressDialog by lazy { LoadingDialog(this) }

  companion object {
    /**
     * The keys "ID" and "CODE" must match the getStringExtra calls below, since a key that is not
     * found reads back as null.
     */
    fun createIntent(context: Context, providerId: String, surveyCode: String) =
      Intent(context, LoanConfirmationActivity::class.java).putExtra("ID", providerId).putExtra("CODE", surveyCode)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initToolbar()
    setContentView(R.layout.activity_loan_confirmation)
    // The four spans are joined in order: plain text, a terms link, the plain " dan ", then a
    // privacy policy link. Each is a copy of a blank item with only text and action replaced. The
    // terms link does nothing when the repository returns an empty URL, while the privacy link
    // always opens the URL from resources.
    findViewById<CheckBox>(R.id.checkBoxAgreement)?.let { checkBox ->
      val spans = listOf(
        ClickableSpanItem("", false) {}.copy(
          text = "Dengan ini, data yang saya input adalah benar dan asli serta menyetujui "
        ),
        ClickableSpanItem("", true) {}.copy(text = "Syarat Ketentuan Kredit Agen", action = {
          val url = tracker.getTermsUrl()
          if (url.isNotEmpty()) startActivity(ViewModelFactory(application).create(RechargeViewModel::class.java)
            .createWebIntent(this@LoanConfirmationActivity, "Syarat Ketentuan Kredit Agen", url))
        }),
        ClickableSpanItem("", false) {}.copy(text = " dan "),
        ClickableSpanItem("", true) {}.copy(text = getString(R.string.title_account_info_privacy_policy), action = {
          startActivity(ViewModelFactory(application).create(RechargeViewModel::class.java)
            .createWebIntent(this@LoanConfirmationActivity, getString(R.string.title_account_info_privacy_policy), getString(R.string.url_privacy_policy)))
        })
      )
      checkBox.attachClickableSpans(spans)
    }

    findViewById<RecyclerView>(R.id.recyclerViewConfirmation)?.apply { adapter = loanAdapter }
    findViewById<RecyclerView>(R.id.recyclerViewConfirmation)?.addItemDecoration(DividerItemDecoration(this, 1))
    // The shared listener clears map rows as they leave the screen.
    findViewById<RecyclerView>(R.id.recyclerViewConfirmation)?.setRecyclerListener(ViewRecycledListener)

    // The button follows the checkbox from the first toggle on; until then its enabled state is
    // whatever the layout sets.
    findViewById<CheckBox>(R.id.checkBoxAgreement)?.setOnCheckedChangeListener { _, isChecked ->
      findViewById<Button>(R.id.buttonSubmit)?.isEnabled = isChecked
    }

    findViewById<Button>(R.id.buttonSubmit)?.setOnClickListener {
      submitLoanCode()
    }

  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when (item?.itemId) {
      android.R.id.home -> {
        // The toolbar's home arrow acts like the back key.
        onBackPressed()
        true
      }
      else -> {
        super.onOptionsItemSelected(item)
      }
    }
  }

  override fun onStart() {
    super.onStart()
    // The observation is bound to this activity's lifecycle, so updates arrive only while it is at
    // least started.
    observeConfirmation()
  }

  private fun observeConfirmation() {
    viewModel.getConfirmationItems().observe(this@LoanConfirmationActivity, Observer {
      when (it) {
        is Resource.Loading -> {
          // While loading, the confirmation layout is covered by a placeholder list, which is
          // removed once loading reports false.
          if (it.isLoading) {
            findViewById<ConstraintLayout>(R.id.layoutConfirmation)?.showLoading(R.layout.layout_loading_default_list)
          } else {
            findViewById<ConstraintLayout>(R.id.layoutConfirmation)?.hideLoading()
          }
        }
        is Resource.Success -> loanAdapter.submitList(it.data)
        is Resource.Failure -> this@LoanConfirmationActivity.handleError(it.error) { err ->
          return@handleError when (err) {
            is NotFoundError, is HttpNotFoundError -> {
              // On a not-found error this screen closes and the loan survey opens for the same
              // survey code and provider id, titled "Pengajuan Pinjaman".
              finish()
              startActivity(ViewModelFactory(application)
                .create(RechargeViewModel::class.java)
                .getLoanSurveyIntent(this@LoanConfirmationActivity, intent.getStringExtra("CODE"), "Pengajuan Pinjaman", intent.getStringExtra("ID")))
            }
            else -> {
              // Any other failure closes the screen and shows a short toast about a connection
              // problem.
              finish()
              Toast.makeText(this@LoanConfirmationActivity, "Koneksi Anda Bermasalah, Silahkan Coba Lagi", Toast.LENGTH_SHORT).show()
            }
          }
        }
        else -> {
        }
      }
    })
  }

  /**
   * Each call starts a new submitLoan request and observes its own result. The loan code is the
   * field's text as a string, and the provider code is the "ID" extra.
   */
  private fun submitLoanCode() {
    viewModel.submitLoan(
      loanCode = findViewById<EditText>(R.id.editTextLoanCode)?.text.toString(),
      providerCode = intent.getStringExtra("ID")
    ).observe(this@LoanConfirmationActivity, Observer {
      when (it) {
        is Resource.Loading -> {
          // The dialog is shown or hidden to match the loading flag on each Loading update.
          progressDialog.setLoading(it.isLoading)
        }
        is Resource.Success -> {
          // FLAG_ACTIVITY_CLEAR_TASK with FLAG_ACTIVITY_NEW_TASK empties the current task, so
          // pressing back on the success screen does not come back here.
          startActivity(LottieActivity.createIntent(this@LoanConfirmationActivity, "LOTTIE_LOAN_SUCCESS")
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        is Resource.Failure -> {
          this@LoanConfirmationActivity.handleError(it.error) { err ->
            when (err) {
              is ValidationError -> {
                // A validation error shows the message it carries, and every other error shows the
                // default message.
                this@LoanConfirmationActivity.showError(err.errorMessage)
              }
              else -> {
                this@LoanConfirmationActivity.showError()
              }
            }
          }
        }
      }
    })
  }

  // Clears the map of a recycled row so it does not keep drawing.
  private object ViewRecycledListener : RecyclerView.RecyclerListener {
    /**
     * Only LoanMapViewHolder rows are handled; other holders are ignored, and a row whose map is
     * null is left as it is.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
      when(holder){
        is LoanMapViewHolder -> {
          holder.map?.clear()
          holder.map?.mapType = GoogleMap.MAP_TYPE_NONE
        }
      }
    }

  }

}
