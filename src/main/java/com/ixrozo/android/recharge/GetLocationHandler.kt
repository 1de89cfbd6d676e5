/*
 * Asks for coarse location permission as soon as it is built, and after a grant keeps the latest
 * position from periodic location updates. The grant callback is registered with PermissionHelper2
 * under request code 34958 before the request is sent. That callback subscribes to updates and
 * adds an observer that removes them when the activity is destroyed. getCoordinates reads whatever
 * update arrived last, or returns two empty strings before the first.
 */
package com.ixrozo.android.recharge

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.annotation.SuppressLint
import android.content.Context.LOCATION_SERVICE
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.ixrozo.android.recharge.util.PermissionCallback
import com.ixrozo.android.recharge.util.PermissionHelper2
import lib.common.location.update.listener.LocationUpdateListener

class GetLocationHandler(val activity: FragmentActivity) : LifecycleObserver {
    /**
     * Overwritten by every update; stays null until the first one arrives, or for good if
     * permission is never granted.
     */
    private var lastLocation: Location? = null

    /**
     * The same listener instance is passed to requestLocationUpdates and removeUpdates, which is
     * what lets removal match the subscription.
     */
    private val locationListener = LocationUpdateListener { lastLocation = it }

    init {
        val permissions = arrayOf(ACCESS_COARSE_LOCATION)
        val permissionCallback = PermissionCallback().apply {
            onGranted {
                val locationManager = activity.getSystemService(LOCATION_SERVICE) as LocationManager
                requestLocationUpdates(locationManager)
                // Added only inside the grant callback, so the destroy hook exists only when
                // updates were actually requested.
                activity.lifecycle.addObserver(object : LifecycleObserver {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    fun turnOffRequestLocation() {
                        removeLocationUpdates(locationManager)
                    }
                })
            }
        }
        // Both branches register the callback before requesting, so it is in place whenever the
        // result is delivered; the framework requestPermissions exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper2.register(34958, permissionCallback)
            activity.requestPermissions(permissions, 34958)
        } else {
            PermissionHelper2.register(34958, permissionCallback)
            ActivityCompat.requestPermissions(activity, permissions, 34958)
        }
    }

    private fun removeLocationUpdates(manager: LocationManager) {
        manager.removeUpdates(locationListener)
    }

    /**
     * The lint check is suppressed because this is only called from the grant callback.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates(manager: LocationManager) {
        // The network provider is preferred over GPS; if neither is present, nothing is requested
        // and getCoordinates keeps returning empty strings. The 30 second and 50 meter values are
        // the minimum time and distance between updates.
        when {
            manager.allProviders.contains(LocationManager.NETWORK_PROVIDER) -> {
                manager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    30_000, // 30 sec
                    50f, // 50 meters
                    locationListener
                )
            }
            manager.allProviders.contains(LocationManager.GPS_PROVIDER) -> {
                manager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    30_000, // 30 sec
                    50f, // 50 meters
                    locationListener
                )
            }
        }
    }

    /**
     * Latitude -6.2 and longitude 106.8 give the pair ("-6.2", "106.8"), using Double.toString.
     */
    fun getCoordinates(): Pair<String, String> {
        return lastLocation?.let {
            Pair(it.latitude.toString(), it.longitude.toString())
        } ?: Pair("", "")
    }
}
