/*
 * Shows one nearby store, passed in as a parceled NearbyData extra: its title and badge, address,
 * type, hours, service and product lists, and a map marker. onCreate fills the views, tracks a
 * detail event and requests the map asynchronously. Later, onMapReady checks fine-location
 * permission, and only once it is granted does requestLocation fetch the device's last location. A
 * successful fetch drives showLocation, which places the marker, centers the camera and arms the
 * open-maps link. Taps on call, WhatsApp and maps each add a Channel entry to the shared
 * analyticsParams map before tracking a contact event.
 */
package com.ixrozo.android.directory.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.ixrozo.android.R
import com.ixrozo.android.directory.model.NearbyData
import kotlinx.android.synthetic.main.activity_directory_nearby_detail.*
import n.j.a.Analytics
import core.modules.common.ext.hide
import lib.common.util.extension.whatsApp

class DirectoryNearbyDetailActivity : AppCompatActivity(), OnMapReadyCallback {

  private val locationClient: FusedLocationProviderClient by lazy {
    LocationServices.getFusedLocationProviderClient(this)
  }

  /**
   * Reads the "NEARBY_DATA" extra that newIntent writes, so both places must use the same key.
   */
  private val nearbyData by lazy { intent.getParcelableExtra<NearbyData>("NEARBY_DATA") }
  private val serviceAdapter: ServiceListAdapter by lazy { ServiceListAdapter() }
  private val productAdapter: ServiceListAdapter by lazy { ServiceListAdapter() }
  /**
   * Stays empty unless onCreate replaces it with the store's fields; the contact handlers later
   * write into this same map.
   */
  private var analyticsParams: HashMap<String, Any?> = hashMapOf()
  private var map: GoogleMap? = null
  /**
   * Updated to the camera target each time the camera stops moving.
   */
  private var selectedLatLng: LatLng? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_directory_nearby_detail)
    val actionBar = supportActionBar
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.setDisplayShowHomeEnabled(true)
    }

    nearbyData?.let {
      // StorePoint is longitude then latitude, joined by a comma: longitude 106.8 and latitude
      // -6.2 give "106.8,-6.2". A null services list becomes the string "null", because toString
      // is called on the null join result.
      analyticsParams = hashMapOf(
        "StoreType" to it.storeType,
        "StoreName" to it.name,
        "StorePhoneNumber" to it.phone,
        "StoreAddress" to it.address,
        "StorePoint" to "${it.longitude},${it.latitude}",
        "OperationalHour" to it.operationalHour,
        "StoreServices" to it.services?.joinToString().toString()
      )
      supportActionBar?.title = it.name
    }
    // Sent even when nearbyData is null, in which case the map is still empty.
    Analytics.track("Agen Terdekat (Detail)", analyticsParams)

    val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
    // The map arrives later through onMapReady, and all location work waits until then.
    mapFragment.getMapAsync(this)

    val services: ArrayList<ServiceListAdapter.ListItem> = ArrayList()
    val products: ArrayList<ServiceListAdapter.ListItem> = ArrayList()
    nearbyData?.services?.forEach { services.add(ServiceListAdapter.ListItem(it)) }
    nearbyData?.products?.forEach { products.add(ServiceListAdapter.ListItem(it)) }

    // Each section is hidden when it has no items, so it is not shown empty.
    if (services.isNotEmpty()) {
      serviceAdapter.setItems(services)
    } else {
      ll_service_store.hide()
    }
    if (products.isNotEmpty()) {
      productAdapter.setItems(products)
    } else {
      cl_product_store.hide()
    }

    rvServices?.adapter = serviceAdapter
    rvProducts?.adapter = productAdapter

    buttonCall?.setOnClickListener {
      // params is the same HashMap as analyticsParams, not a copy, so each tap writes Channel into
      // the shared map and replaces the previous channel.
      val params: HashMap<String, Any?> = analyticsParams
      params.putAll(mapOf("Channel" to "Telephone"))
      Analytics.track("Agen Terdekat (Contact)", params)
      val intent: Intent = Intent().apply {
        this.action = Intent.ACTION_DIAL
        this.data = Uri.parse("tel:${nearbyData?.phone}")
      }
      startActivity(intent)
    }

    buttonWhatsapp?.setOnClickListener {
      val params: HashMap<String, Any?> = analyticsParams
      params.putAll(mapOf("Channel" to "Whatsapp"))
      Analytics.track("Agen Terdekat (Contact)", params)
      // Does nothing when phone is null; otherwise "+62" is prefixed to the stored number before
      // the whatsApp extension builds the Intent.
      nearbyData?.phone?.let { startActivity(this@DirectoryNearbyDetailActivity.whatsApp("+62" + it)) }
    }

    // Hides the contact buttons when the phone is null, empty or the placeholder "-", so the call
    // and WhatsApp handlers above only run when a number is present.
    containerContactAgent?.visibility = if (nearbyData?.phone.isNullOrEmpty() || nearbyData?.phone == "-") View.GONE else View.VISIBLE

    bindDetails()
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_toolbar_home, menu)

    val toolbarCs: MenuItem? = menu?.findItem(R.id.action_costumer_service)
    val costumerServiceText: TextView? = toolbarCs?.actionView as? TextView
    // Turns the toolbar action view into a report link that opens DirectoryReportActivity for this
    // store's id.
    costumerServiceText?.text = "Laporkan\nToko"
    costumerServiceText?.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.ic_common_activity_cautioncircle_white), null)
    costumerServiceText?.setOnClickListener {
      startActivity(DirectoryReportActivity.createIntent(this, nearbyData.id))
    }
    return super.onCreateOptionsMenu(menu)
  }

  private fun bindDetails() {
    toolbar_title?.text = nearbyData?.name

    // Only the exact badge strings "premium" and "superpremium" add an icon to the right of the
    // title; any other value leaves the title unchanged.
    if (nearbyData?.badge == "premium") {
      toolbar_title?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.il_badges_premium, 0)
    } else if (nearbyData?.badge == "superpremium") {
      toolbar_title?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.il_badges_superpremium, 0)
    }
    merchantAddress?.text = nearbyData?.address
    textMerchantType?.text = nearbyData?.storeType
    textOperationalHour?.text = nearbyData?.operationalHour
  }

  override fun onMapReady(googleMap: GoogleMap?) {
    map = googleMap
    map?.setOnCameraIdleListener { selectedLatLng = map?.cameraPosition?.target }
    checkLocationPermission()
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

  private fun checkLocationPermission() {
    // If permission is already granted, enables the my-location layer and button and fetches the
    // last location. Otherwise it asks for permission, and onRequestPermissionsResult calls this
    // method again once permission is granted.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      map?.isMyLocationEnabled = true
      map?.uiSettings?.isMyLocationButtonEnabled = true
      requestLocation()
    } else {
      ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 10002)
    }
  }

  private fun requestLocation() {
    // SecurityException is caught because lastLocation needs the location permission at the time
    // of the call.
    try {
      locationClient
        .lastLocation
        .addOnCompleteListener { task ->
          if (task.isSuccessful) {
            // A failed task is ignored, so neither the marker nor the open-maps link is set up.
            showLocation(task)
          }
        }
    } catch (e: SecurityException) {
      e.printStackTrace()
    }
  }

  private fun showLocation(task: Task<Location>) {
    val lastKnownLocation = task.result
    // A null last location, such as when there is no fix yet, skips the whole block: no marker, no
    // camera move, and no click listener on textOpenMaps. The marker and camera use the store's
    // coordinates, not the device's.
    if (lastKnownLocation != null) {

      //marker
      val markerOpt = MarkerOptions()
        .position(LatLng(nearbyData?.latitude!!, nearbyData?.longitude!!))
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_map))
      map?.addMarker(markerOpt)

      //move camera
      map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(nearbyData?.latitude!!, nearbyData?.longitude!!), 15f))

      textOpenMaps?.setOnClickListener {
        val params: HashMap<String, Any?> = analyticsParams
        params.putAll(mapOf("Channel" to "Maps"))
        Analytics.track("Agen Terdekat (Contact)", params)
        // Builds a Google Maps navigation URI to the store, latitude first; setPackage limits the
        // Intent to the Google Maps app.
        val gmmIntentUri = Uri.parse("google.navigation:q=${nearbyData?.latitude},${nearbyData?.longitude}&mode=l")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    when (requestCode) {
      10002 -> {
        // Only the first result is checked, since a single permission was requested; a denial or
        // an empty result leaves the map without location features.
        if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          checkLocationPermission()
        }
      }
      else -> {
      }
    }
  }

  companion object {

    /**
     * Stores nearbyData under the same "NEARBY_DATA" key that the lazy nearbyData property reads.
     */
    fun newIntent(context: Context, nearbyData: NearbyData): Intent {
      val intent = Intent(context, DirectoryNearbyDetailActivity::class.java)
      intent.putExtra("NEARBY_DATA", nearbyData)
      return intent
    }
  }
}
