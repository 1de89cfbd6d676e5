/*
 * Shows the terms for an agent level upgrade and, once the user confirms, runs the upgrade and
 * opens the success screen. onCreate reads the level from the extra that createIntent sets, loads
 * the terms through the view model, and bindTerms fills the list, title and button and stores
 * nextLevel. The button acts by level: "superpremium" observes the view model's upgradeResult,
 * while "premium" goes through the fine-location permission check and sends the last known
 * location with the upgrade request. Both paths feed the shared observer, which opens the success
 * screen only if bindTerms has already set nextLevel.
 */
package com.ixrozo.android.agent.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError as restoreState
import com.ixrozo.android.arch.extension.showError as showErrorState
import com.ixrozo.android.arch.ui.setLoading as showLoading
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.error.http.WalletFailedError
import base.module.agent.presentation.adapter.TermsAdapter
import base.module.agent.presentation.entity.TermsViewEntity
import lib.core.base.data.upgrade.UpgradeSuccessViewEntity
import base.module.agent.presentation.viewmodel.TermsViewModel
import base.module.shared.model.request.LocationParams
import org.koin.androidx.viewmodel.ext.android.viewModel

class AgentLevelUpgradeTermsAndConditionActivity : AppCompatActivity() {

  /**
   * Created on first use and attached to the list in setupRecycler; bindTerms replaces its items.
   */
  private val adapter by lazy { TermsAdapter() }
  private val viewModel: TermsViewModel by viewModel()
  private val presenter by lazy { LoadingDialog(this) }
  /**
   * Set by bindTerms; while it is null, openSuccess does nothing.
   */
  private var nextLevel: UpgradeSuccessViewEntity? = null

  /**
   * Shared by both upgrade paths, so loading, errors and success are handled the same way
   * whichever level was confirmed.
   */
  private val observer = Observer<Resource<Unit>> { response ->
    when (response) {
      is Resource.Loading -> showProgress(response.isLoading)
      is Resource.Success -> openSuccess()
      is Resource.Failure -> showErrorMessage(response.error)
    }
  }

  private fun observeUpgrade() = viewModel.upgradeResult
    .observe(this, observer)

  /**
   * Loading state here is shown in stateLayout rather than the dialog; a failure shows a retry
   * view that reloads the same level.
   */
  private fun loadTerms(agentLevel: String) {
    viewModel.fetchTerms(agentLevel).observe(this, Observer { response ->
      when (response) {
        is Resource.Loading -> setLayoutVisible(response.isLoading)
        is Resource.Success -> bindTerms(response.data, agentLevel)
        is Resource.Failure -> showRetryError(response.error, agentLevel)
      }
    })
  }

  /**
   * If a SecurityException is thrown here, it is only printed and no upgrade request is made.
   */
  @SuppressLint("MissingPermission")
  private fun fetchLocation() {
    try {
      val fusedLoc = LocationServices.getFusedLocationProviderClient(this)
      fusedLoc.lastLocation
        .addOnSuccessListener(OnSuccessListener { location ->
          val latitude = location?.latitude?.toString() ?: ""
          val longitude = location?.longitude?.toString() ?: ""
          viewModel.upgrade(LocationParams(latitude, longitude)).observe(this, observer)
        })
        .addOnFailureListener {
          // On failure the upgrade is still sent, using LocationParams with its default values.
          viewModel.upgrade(LocationParams()).observe(this, observer)
        }
    } catch (securityException: SecurityException) {
      securityException.printStackTrace()
    }
  }

  private fun setupRecycler() {
    setupToolbar()
    findViewById<RecyclerView>(R.id.termsRecyclerView)?.adapter = adapter
    findViewById<RecyclerView>(R.id.termsRecyclerView)?.isNestedScrollingEnabled = false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_agent_level_upgrade_terms_and_condition)
    setupRecycler()
    // The !! throws at startup if the activity was launched without the extra; createIntent always
    // sets it.
    loadTerms(intent.getStringExtra("AGENT_LEVEL")!!)
  }

  private fun showRetryError(error: Throwable, agentLevel: String) {
    // The lambda receives the error; here it swaps stateLayout to an error view with a retry
    // action.
    handleError(error, {
      findViewById<ConstraintLayout>(R.id.stateLayout)
        ?.showErrorState {
          onRetry {
            // The error view is cleared first so the reload's loading state can be shown.
            findViewById<ConstraintLayout>(R.id.stateLayout)?.restoreState()
            loadTerms(agentLevel)
          }
        }
    })
  }

  private fun showErrorMessage(error: Throwable) {
    handleError(error, {
      // A WalletFailedError carries its own message; any other error shows the generic connection
      // text.
      val message = if (it is WalletFailedError) it.errorMessage
      else getString(R.string.label_connection_problem)
      showMessage(message)
    })
  }

  private fun setLayoutVisible(visible: Boolean) {
    findViewById<ConstraintLayout>(R.id.stateLayout)?.showLoading(visible)
  }

  private fun showProgress(loading: Boolean) {
    presenter.setLoading(loading)
    // Disabling the button while loading keeps a second tap from starting another request.
    findViewById<Button>(R.id.upgradeButton)?.isEnabled = !loading
  }

  private fun bindTerms(state: TermsViewEntity, agentLevel: String) {
    nextLevel = state.nextLevel
    supportActionBar?.title = state.title

    adapter.setItems(state.items)
    findViewById<Button>(R.id.upgradeButton)?.text = state.buttonText
    // Any level other than the two listed leaves the button with no action.
    findViewById<Button>(R.id.upgradeButton)?.setOnClickListener {
      when (agentLevel) {
        "superpremium" -> observeUpgrade()
        "premium" -> onPremiumConfirmed()
      }
    }
  }

  private fun openSuccess() {
    nextLevel?.let { startActivity(AgentLevelUpgradeSuccessActivity.createIntent(this, it)) }
  }

  private fun onPremiumConfirmed() {
    requestLocationPermission()
  }


  private fun requestLocationPermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
      fetchLocation()
    else {
      // The request code must match the one checked in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 10002)
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Whatever the result, fetchLocation is called, so the upgrade is attempted once the
    // permission dialog closes.
    if (requestCode == 10002) {
      // Denied with "don't ask again": no permission asks for a rationale any more
      val permanentlyDenied = grantResults.isNotEmpty() &&
        grantResults.any { it == PackageManager.PERMISSION_DENIED } &&
        permissions.none { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
      if (permanentlyDenied) {
        fetchLocation()
        return
      }
      fetchLocation()
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Returns true and goes back when the toolbar's up arrow is tapped; any other item is passed
    // to the superclass.
    return (item.itemId == android.R.id.home).also { if (it) onBackPressed() } || super.onOptionsItemSelected(item)
  }

  companion object Launcher {
    /**
     * The "AGENT_LEVEL" key must match the one onCreate reads.
     */
    fun createIntent(context: Context, agentLevel: String): Intent {
      val intent = Intent(context, AgentLevelUpgradeTermsAndConditionActivity::class.java)
      intent.putExtra("AGENT_LEVEL", agentLevel)
      return intent
    }
  }
}
