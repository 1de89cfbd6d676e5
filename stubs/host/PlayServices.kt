/*
 * Stand-in for Google Play services on the device (stubs/host), not part of the app. Robolectric has
 * no Play services, so the served play-services-location and -maps classes that the app calls would
 * never answer. These Robolectric shadows (listed in src/test/resources/robolectric.properties) play
 * a device that stands at a fixed place in Jakarta with its location on, once the app holds the
 * location permission, and a map (a fragment's or a view's) that keeps its markers and camera and shows them as a
 * line of text.
 */
package stubs.host

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.common.api.Status
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.internal.maps.zzt
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup
import java.lang.reflect.Proxy

/** The device: where it stands. */
object Device {
    const val LATITUDE = -6.175392
    const val LONGITUDE = 106.827153

    fun location() = Location("fused").apply {
        latitude = LATITUDE
        longitude = LONGITUDE
        accuracy = 10f
        time = System.currentTimeMillis()
    }

    internal fun checkPermission() {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw SecurityException("Client must have ACCESS_FINE_LOCATION permission to request location updates")
    }
}

@Implements(value = FusedLocationProviderClient::class, isInAndroidSdk = false)
class ShadowFusedLocationProviderClient {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @Implementation
    fun getLastLocation(): Task<Location> {
        Device.checkPermission()
        return Tasks.forResult(Device.location())
    }

    /** The device's place comes to [callback] on [looper] (or the main one), once: it stands still. */
    @Implementation
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
        Device.checkPermission()
        val to = if (looper == null || looper == Looper.getMainLooper()) handler else Handler(looper)
        to.postAtTime({ callback.onLocationResult(LocationResult.create(listOf(Device.location()))) }, callback, 0)
        return Tasks.forResult(null)
    }

    @Implementation
    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        handler.removeCallbacksAndMessages(callback)
        return Tasks.forResult(null)
    }
}

/** The device's location setting is on. */
@Implements(value = SettingsClient::class, isInAndroidSdk = false)
class ShadowSettingsClient {
    @Implementation
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
        Tasks.forResult(LocationSettingsResponse().apply { setResult(LocationSettingsResult(Status.RESULT_SUCCESS)) })
}

/** A map fragment whose view is a line of text: the camera's place and the markers. */
@Implements(value = SupportMapFragment::class, isInAndroidSdk = false)
class ShadowSupportMapFragment {
    private var map: PlayedMap? = null

    @Implementation
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: android.os.Bundle?): View =
        TextView(inflater.context).also { view -> map = PlayedMap(view) }

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { map?.let { callback.onMapReady(it.googleMap) } }
    }
}

/** A map view (a list row's small map): the same line of text, inside the view. */
@Implements(value = MapView::class, isInAndroidSdk = false)
class ShadowMapView : ShadowViewGroup() {
    private var map: PlayedMap? = null

    @Implementation
    fun onCreate(state: android.os.Bundle?) {
        if (map == null) map = PlayedMap(TextView(realViewGroup.context).also { realViewGroup.addView(it) })
    }

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { map?.let { callback.onMapReady(it.googleMap) } }
    }
}

/** The map's state behind the served GoogleMap, Marker and factories (their delegates, played here). */
class PlayedMap(private val view: TextView) {
    private val markers = mutableListOf<LatLng>()
    private var camera = CameraPosition(LatLng(Device.LATITUDE, Device.LONGITUDE), 10f, 0f, 0f)

    val googleMap: GoogleMap = GoogleMap(delegate(IGoogleMapDelegate::class.java) { name, args ->
        when (name) {
            "addMarker" -> (args[0] as MarkerOptions).position.let { at -> markers += at; show(); marker(at) }
            "moveCamera", "animateCamera" -> { camera = ObjectWrapper.unwrap(args[0] as IObjectWrapper); show() }
            "getCameraPosition" -> camera
            "getUiSettings" -> delegate(IUiSettingsDelegate::class.java) { _, _ -> null }
            "clear" -> { markers.clear(); show() }
            else -> null
        }
    })

    init {
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate::class.java) { name, args ->
            when (name) {
                "newLatLngZoom" -> ObjectWrapper.wrap(CameraPosition(args[0] as LatLng, args[1] as Float, 0f, 0f))
                "newLatLng" -> ObjectWrapper.wrap(CameraPosition(args[0] as LatLng, camera.zoom, 0f, 0f))
                else -> ObjectWrapper.wrap(camera)
            }
        })
        BitmapDescriptorFactory.zza(delegate(zze::class.java) { _, args -> ObjectWrapper.wrap(args.firstOrNull()) })
        show()
    }

    private fun marker(at: LatLng): zzt = delegate(zzt::class.java) { name, _ -> if (name == "getPosition") at else if (name == "getId") "m${markers.indexOf(at)}" else null }

    private fun show() {
        view.text = "Peta ${"%.4f, %.4f".format(camera.target.latitude, camera.target.longitude)}" +
            markers.joinToString("") { " | Penanda ${"%.4f, %.4f".format(it.latitude, it.longitude)}" }
    }

    private fun <T> delegate(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            answer(method.name, args ?: emptyArray()) ?: when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Float.TYPE -> 0f
                java.lang.Double.TYPE -> 0.0
                else -> null
            }
        })
}
