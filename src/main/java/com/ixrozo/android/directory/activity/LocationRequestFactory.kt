/*
 * Builds the single-fix location request used for both the settings check and the updates.
 */
package com.ixrozo.android.directory.activity

import com.google.android.gms.location.LocationRequest

internal object LocationRequestFactory : () -> LocationRequest {

	override fun invoke(): LocationRequest = LocationRequest.create().apply {
		setSmallestDisplacement(50f)
		setInterval(5000)
		setFastestInterval(5000)
		// One fix per registration; onResume registers again for another.
		setNumUpdates(1)
		setMaxWaitTime(5000)
		setPriority(100)
	}
}
