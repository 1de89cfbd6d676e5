package lib.common.location.update.listener

import android.location.Location
import android.location.LocationListener

/** A location listener that hands each update to [onUpdate]. */
class LocationUpdateListener(private val onUpdate: (Location) -> Unit) : LocationListener {
    override fun onLocationChanged(location: Location) = onUpdate(location)
}
