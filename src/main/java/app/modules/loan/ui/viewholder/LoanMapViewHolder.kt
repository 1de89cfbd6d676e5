/*
 * Shows one item's place on a lite-mode map inside a RecyclerView row, with a marker titled by the
 * item's value.
 */
package app.modules.loan.ui.viewholder

import androidx.recyclerview.widget.RecyclerView
import app.common.core.loan.model.KycData
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * A confirmation row that shows a place on a small map; [map] is there once the map is ready.
 */
class LoanMapViewHolder(private val mapView: MapView) : RecyclerView.ViewHolder(mapView) {

    var map: GoogleMap? = null

    init {
        // onCreate is called once per holder, before any map is requested; a null state means
        // nothing is restored.
        mapView.onCreate(null)
    }

    fun bind(item: KycData) {
        // A missing coordinate becomes 0.0.
        val place = LatLng(item.latitude ?: 0.0, item.longitude ?: 0.0)
        mapView.getMapAsync {
            map = it
            // Clearing drops the marker left by the item this recycled holder showed before.
            it.clear()
            it.mapType = GoogleMap.MAP_TYPE_NORMAL
            it.addMarker(MarkerOptions().position(place).title(item.value))
            // The camera jumps to the place at zoom 15, without animation.
            it.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15f))
        }
    }

    companion object {
        fun options(): GoogleMapOptions = GoogleMapOptions().liteMode(true)
    }
}
