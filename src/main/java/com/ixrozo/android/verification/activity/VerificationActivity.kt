/*
 * Shows a list of verifications loaded by StoreSettingViewModel and opens the matching screen when
 * an item is tapped. The list is re-observed in every onResume. Loading, success and failure
 * states map to a loading overlay, adapter updates and a retryable error view. Navigation intents,
 * including the one used for back, come from the RechargeViewModel instance.
 */
package com.ixrozo.android.verification.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core.main.store.setting.StoreSettingViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.data.Resource
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class VerificationActivity : AppCompatActivity() {

  companion object {

    fun createIntent(context: Context): Intent =
      Intent(context, VerificationActivity::class.java)
  }

  // view model resolved from the dependency container, owned by this activity
  private val viewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
    getViewModel(clazz = StoreSettingViewModel::class)
  }

  // instance taken from the dependency container's root scope
  private val sessionManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    get<RechargeViewModel>()
  }

  private val adapter by lazy {
    VerificationAdapter()
  }

  /**
   * Kept so the next observeVerifications() call can detach the earlier observers first.
   */
  private var verificationsData: LiveData<*>? = null

  private fun observeVerifications() {
    // Without this removal, each resume would add another observer to the same data, and every
    // update would be submitted once per observer.
    verificationsData?.removeObservers(this)
    viewModel.verifications.also { verificationsData = it }.observe(this, Observer {
      when (it) {
        is Resource.Loading -> {
          findViewById<ConstraintLayout>(R.id.verificationContainer)?.run {
            if (it.isLoading) {
              showLoading(R.layout.layout_loading_default_list)
            } else {
              hideLoading()
            }
          }
        }
        is Resource.Success -> {
          adapter.submitList(it.data)
        }
        is Resource.Failure -> {
          // The retry action on the error view calls this method again, which replaces the old
          // observer with a fresh one.
          this.handleError(it.error) {
            findViewById<ConstraintLayout>(R.id.verificationContainer)?.showError { onRetry { observeVerifications() } }
          }
        }
      }
    })
  }

  /**
   * Starts the back intent instead of calling super, so the activity is not finished here. The
   * toolbar navigation button and the home menu item also route here.
   */
  override fun onBackPressed() =
      startActivity(sessionManager.createBackIntent(this, 3))

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_verification)

    findViewById<Toolbar>(R.id.toolbar)?.run {
      setNavigationOnClickListener {
        onBackPressed()
      }
    }

    findViewById<RecyclerView>(R.id.verificationRecyclerView)?.run {
      adapter = this@VerificationActivity.adapter
    }

    adapter.setOnItemClickListener {
      // Non-clickable items are ignored. "new" and "failed" open the document screen with the item
      // id and title, "waitingotp" opens the OTP screen, and any other status does nothing.
      if (it.isClickable) {
        when (it.status) {
          "new", "failed" -> {
            startActivity(sessionManager.createVerificationDocumentIntent(this, it.id, it.title))
          }
          "waitingotp" -> {
            startActivity(sessionManager.createVerificationOtpIntent(this, it.id))
          }
        }
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean =
    if (item?.itemId == android.R.id.home) {
      onBackPressed()
      true
    } else {
      super.onOptionsItemSelected(item)
    }

  override fun onResume() {
    super.onResume()
    // Observing here rather than in onCreate means the activity re-attaches to the verifications
    // data each time it returns to the foreground.
    observeVerifications()
  }
}
