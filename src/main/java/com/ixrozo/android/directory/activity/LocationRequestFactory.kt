package com.ixrozo.android.directory.activity

import com.google.android.gms.location.LocationRequest

internal object LocationRequestFactory : () -> LocationRequest {

	override fun invoke(): LocationRequest = LocationRequest.create().apply {
		// Updates are delivered only after the device moves at least 50 metres.
		setSmallestDisplacement(50f)
		v1(5000)
		x1(5000)
		y1(1)
		w1(5000)
		z1(100)
	}
}
