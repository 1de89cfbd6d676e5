/*
 * Shows agents near the device in a list, once location permission is granted, the
 * location-settings check passes and one fused-location fix arrives. Control runs from onCreate
 * through requestLocation, checkLocationSettings and startLocationUpdates to locationCallback,
 * which stores lastLocation and calls loadAgents. The LiveData from that load then drives the
 * adapter's loading state, the agent list, an empty state or an error state. lastLocation and
 * agentIds are shared: each agent load and the suggest-agent request read them, and the filter
 * delegate rewrites agentIds before it reloads. The permission and settings dialogs come back into
 * requestLocation through onRequestPermissionsResult and onActivityResult.
 */
package com.ixrozo.android.directory.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.clearState
import com.ixrozo.android.arch.ext.handleError
import com.ixrozo.android.arch.extension.showContent
import com.ixrozo.android.arch.extension.showEmptyState
import com.ixrozo.android.arch.ext.showErrorState
import com.ixrozo.android.arch.error.showDefaultError as showGeneralError
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.presentation.LoadingDialog
import lib.common.data.directory.entity.NearbyAgent
import com.ixrozo.android.directory.viewmodel.NearbyViewModel
import com.ixrozo.android.payment.PaymentViewModel
import com.ixrozo.android.verification.activity.VerificationActivity
import com.ixrozo.android.widget.dialog.PermissionDialog as InfoDialog
import com.ixrozo.android.widget.dialog.LottieInfoDialog
import com.ixrozo.android.widget.filter.FilterPopup as SingleChoiceDialog
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.core.analytics.trackEvent
import shared.core.data.user.status.UserStatusStore

class DirectoryNearbyActivity : AppCompatActivity() {

	/**
	 * Null until the first location result arrives; until then, loads and the empty-state
	 * suggestion send 0.0 for both coordinates.
	 */
	private var lastLocation: Location? = null
	/**
	 * Set when updates start and never cleared, so onResume re-registers the callback only after
	 * the settings check has passed at least once.
	 */
	private var updatesRequested = false
	/**
	 * Passed by reference to each loadAgents call; FilterStateDelegate replaces its contents, so
	 * after the first filter change it holds exactly one value.
	 */
	private val agentIds: MutableList<String> = mutableListOf()
	/**
	 * Assigning a different value makes the delegate rewrite agentIds, reload agents, update the
	 * filter label icon and hide filterDialog. The initial value equals what the all option maps
	 * to, so picking all first triggers none of this.
	 */
	private var filterState: String by FilterStateDelegate("", agentIds, this)
	private val nearbyViewModel: NearbyViewModel by viewModel()
	private val paymentViewModel: PaymentViewModel by viewModel()
	/**
	 * The factory object is itself a () -> LocationRequest, so it can be handed straight to lazy;
	 * the same request feeds both the settings check and the updates.
	 */
	private val locationRequest: LocationRequest by lazy(LocationRequestFactory)
	private val fusedLocationClient by lazy { LocationServices.getFusedLocationProviderClient(this) }
	private val loadingDialog by lazy { LoadingDialog(this) }
	/**
	 * Internal because FilterStateDelegate hides it after a change. The selected radio id maps to
	 * the same label string shown for that option; the all option and any unknown id map to the
	 * initial filter value.
	 */
	internal val filterDialog by lazy {
		SingleChoiceDialog(this, SingleChoiceDialog.Config("Filter Agen", listOf(
			R.id.rb_status_all to getString(R.string.label_all_agent),
			R.id.rb_status_grosir to getString(R.string.label_sembako),
			R.id.rb_status_transfer_bank to getString(R.string.label_transfer_bank),
			R.id.rb_status_topup_gopay to getString(R.string.label_topup_gopay),
			R.id.rb_status_token_pln to getString(R.string.label_token_pln),
			R.id.rb_status_data_pulsa to getString(R.string.label_data_pulsa),
			R.id.rb_status_pascabayar to getString(R.string.label_pascabayar)
		), R.id.rb_status_all) {
			filterState = when (it) {
				R.id.rb_status_data_pulsa -> getString(R.string.label_data_pulsa)
				R.id.rb_status_grosir -> getString(R.string.label_sembako)
				R.id.rb_status_pascabayar -> getString(R.string.label_pascabayar)
				R.id.rb_status_token_pln -> getString(R.string.label_token_pln)
				R.id.rb_status_topup_gopay -> getString(R.string.label_topup_gopay)
				R.id.rb_status_transfer_bank -> getString(R.string.label_transfer_bank)
				else -> ""
			}
		})
	}
	private val nearbyAdapter by lazy(NearbyAgentAdapterFactory)

	private val locationCallback = object : LocationCallback() {
		override fun onLocationAvailability(availability: LocationAvailability?) {
			// A null availability counts as unavailable, and the whole permission and settings
			// path runs again.
			if (availability?.isLocationAvailable != true) {
				requestLocation()
			}
		}

		override fun onLocationResult(result: LocationResult?) {
			// A null result clears lastLocation, so the load that follows falls back to 0.0
			// coordinates.
			lastLocation = result?.lastLocation
			loadAgents()
		}
	}

	companion object {
		fun newIntent(context: Context): Intent =
			Intent(context, DirectoryNearbyActivity::class.java)
	}

	private fun showError(error: Throwable) {
		// The block given to handleError puts the main layout into an error state; its retry
		// clears that state and reloads with the current location and filter.
		handleError(error, {
			findViewById<ConstraintLayout>(R.id.cl_main)?.showErrorState {
				retry {
					findViewById<ConstraintLayout>(R.id.cl_main)?.clearState()
					loadAgents()
				}
			}
		})
	}

	private fun setLoading(loading: Boolean) {
		// The adapter receives 1 while loading and 0 otherwise; requestLocation also sets 1
		// directly.
		if (loading) nearbyAdapter.setState(1)
		else nearbyAdapter.setState(0)
	}

	private fun showAgents(agents: List<NearbyAgent>) {
		if (agents.isEmpty()) {
			val clLayout: ConstraintLayout = findViewById(R.id.cl_main)
			// An empty result offers to suggest an agent point at lastLocation instead of showing
			// a list; acceptAgent takes longitude first.
			clLayout.showEmptyState(
				R.drawable.il_still_loanfazz_agenpengenbukatoko,
				getString(R.string.label_agent_point_area_not_found_title),
				getString(R.string.label_agent_point_area_not_found_description),
				getString(R.string.label_agent_point_suggestion_feature) to { _: View ->
					acceptAgent(lastLocation?.longitude ?: 0.0, lastLocation?.latitude ?: 0.0)
				}
			)
		} else {
			val clLayout: ConstraintLayout = findViewById(R.id.cl_main)
			clLayout.showContent()
			nearbyAdapter.clear()
			nearbyAdapter.submit(agents)
		}
	}

	private fun requestLocation() {
		// The loading state is set before any check. This also covers swipe refresh, whose own
		// spinner is switched off at once.
		nearbyAdapter.setState(1)
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
			== PackageManager.PERMISSION_GRANTED
		) {
			val locationSettingsRequest = LocationSettingsRequest.Builder().apply { addLocationRequest(locationRequest) }.build()
			checkLocationSettings(locationSettingsRequest)
		} else {
			// 10002 is the request code that onRequestPermissionsResult matches.
			ActivityCompat.requestPermissions(this,
				arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
				10002
			)
		}
	}

	@SuppressLint("MissingPermission")
	private fun startLocationUpdates() {
		// Recorded before registering so onResume can repeat the registration; with one update per
		// request, each resume can bring a fresh fix and a reload.
		updatesRequested = true
		// The null looper argument leaves delivery to the library default. Callers reach this only
		// after the settings check, which requestLocation starts only with fine location granted.
		fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
	}

	private fun acceptAgent(longitude: Double, latitude: Double) {
		// Each call observes a new LiveData. Success opens LottieActivity with the accept-agent
		// key; failures go through handleError with the general error as its block.
		paymentViewModel.acceptAgentRequest(longitude, latitude)
			.observe(this, Observer { resource ->
				resource?.let {
					when (it) {
						is Resource.Loading -> loadingDialog.setVisible(it.isLoading)
						is Resource.Success -> startActivity(
							LottieActivity.createIntent(this, "LOTTIE_ACCEPT_AGENT_REQUEST_SUCCESS")
						)
						is Resource.Failure -> handleError(it.error, {
							showGeneralError()
						})
					}
				}
			})
	}

	private fun showPermissionDialog() {
		InfoDialog(
			this,
			InfoDialog.Config(
				R.drawable.il_still_agentnearby,
				"Izinkan Akses GPS",
				"Fitur ini memerlukan akses GPS untuk\nmenampilkan peta, menunjukkan arah, \ndan hasil pencarian di sekitar.",
				"BERIKAN IZIN",
				{
					// Opens this app's system settings page, where a permission that can no longer
					// be requested can still be granted.
					startActivity(
						Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", packageName, null)
						)
					)
				}
			)
		).show()
	}

	private fun showGpsDialog(e: ApiException?) {
		// The dialog's button starts the exception's resolution with request code 10004, and
		// onActivityResult handles the result.
		LottieInfoDialog(
			this,
			LottieInfoDialog.Config(
				"lottie_offline.json",
				"Lokasi Tidak Tersedia",
				"Aktifkan GPS di pengaturan ponsel Anda\nuntuk dapat menggunakan fitur atau layanan ini.",
				"Atur GPS",
				{
					(e as ResolvableApiException).startResolutionForResult(this, 10004)
				}
			)
		).show()
	}

	private fun checkLocationSettings(request: LocationSettingsRequest) {
		LocationServices.getSettingsClient(this)
			.checkLocationSettings(request)
			.addOnCompleteListener(object : OnCompleteListener<LocationSettingsResponse> {
				override fun onComplete(task: Task<LocationSettingsResponse>) {
					try {
						// getResult throws the ApiException when the settings do not satisfy the
						// request, so the following lines run only when they do.
						task.getResult(ApiException::class.java)
						fusedLocationClient.lastLocation
						startLocationUpdates()
					} catch (e: ApiException) {
						// RESOLUTION_REQUIRED is fixed by the user through the GPS dialog; any
						// other status shows an error state whose retry repeats the same settings
						// check.
						if (e.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) showGpsDialog(e)
						else {
							val clLayout: ConstraintLayout? =
								findViewById(R.id.cl_main)
							clLayout?.showErrorState {
								retry {
									clLayout.clearState()
									checkLocationSettings(request)
								}
							}
						}
					}
				}
			})
	}

	/**
	 * Internal because FilterStateDelegate calls it after a filter change. It reads lastLocation
	 * and agentIds at call time and observes the LiveData returned for this call.
	 */
	internal fun loadAgents() {
		nearbyViewModel.loadAgents(
			lastLocation?.longitude ?: 0.0,
			lastLocation?.latitude ?: 0.0,
			agentIds
		).observe(this, Observer { resource ->
			resource?.let {
				when (it) {
					is Resource.Loading -> setLoading(it.isLoading)
					is Resource.Success -> showAgents(it.data)
					is Resource.Failure -> showError(it.error)
				}
			}
		})
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		when (requestCode) {
			// Re-runs the permission and settings check whatever the user chose in the resolution
			// dialog.
			10004 -> requestLocation()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_directory_nearby)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)

		trackEvent("Agen Terdekat (List)")
		// The verify icon is hidden only when the stored user status equals "done".
		val isDone = get<UserStatusStore>().status() == "done"
		findViewById<ImageView>(R.id.iv_verify)?.visibility =
			if (isDone) View.GONE else View.VISIBLE

		findViewById<RecyclerView>(R.id.rv_directory_nearby_agent)?.adapter = nearbyAdapter
		// Clicking an agent opens its detail screen for the clicked item.
		nearbyAdapter.setOnItemClickListener {
			startActivity(
				DirectoryNearbyDetailActivity.newIntent(
					this,
					it
				)
			)
		}
		findViewById<TextView>(R.id.tv_list_filter)?.setOnClickListener { filterDialog.show() }
		findViewById<ImageView>(R.id.iv_verify)
			?.setOnClickListener { startActivity(VerificationActivity.createIntent(this)) }

		findViewById<SwipeRefreshLayout>(R.id.srl_layout)?.setOnRefreshListener {
			// The refresh spinner stops at once; the adapter's loading state set by
			// requestLocation shows progress instead.
			findViewById<SwipeRefreshLayout>(R.id.srl_layout)?.isRefreshing = false
			requestLocation()
		}

		// Starts the permission, settings and location chain on every creation.
		requestLocation()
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

	override fun onPause() {
		super.onPause()
		// Paired with onResume, which requests updates again only if they had been started.
		fusedLocationClient.removeLocationUpdates(locationCallback)
	}

	override fun onResume() {
		super.onResume()
		if (updatesRequested) startLocationUpdates()
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		when (requestCode) {
			10002 -> {
				val hasResults = grantResults.isNotEmpty()
				val denied = grantResults.any { it == -1 }
				// Denied without a rationale to show: the user has to enable it in the app settings
				val permanentlyDenied = hasResults && denied && permissions.none {
					ActivityCompat.shouldShowRequestPermissionRationale(this, it)
				}
				// Example: a denial after "don't ask again" gives a denied result and no
				// rationale, so the settings dialog opens. A grant, or a denial that still shows a
				// rationale, re-runs requestLocation, which then either checks settings or asks
				// again.
				if (permanentlyDenied) showPermissionDialog()
				else requestLocation()
			}
		}
	}
}
