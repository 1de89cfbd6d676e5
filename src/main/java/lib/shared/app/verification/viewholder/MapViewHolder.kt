package lib.shared.app.verification.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.ixrozo.android.R
import lib.shared.app.verification.model.ConfirmationItem

/**
 * A confirmation row that shows a place: its coordinates, and a small map once the map is ready
 * ([map]; the list releases it when the row is recycled).
 */
class MapViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var map: GoogleMap? = null
        private set

    private val mapView: MapView = view.findViewById(R.id.map_confirmation)

    fun bind(item: ConfirmationItem) {
        itemView.findViewById<TextView>(R.id.tv_confirmation_label).text = item.label
        val place = item.mapValue ?: return
        itemView.findViewById<TextView>(R.id.tv_confirmation_value).text = "${place.latitude}, ${place.longitude}"
        mapView.onCreate(null)
        mapView.getMapAsync {
            map = it
            val latLng = LatLng(place.latitude, place.longitude)
            it.mapType = GoogleMap.MAP_TYPE_NORMAL
            it.clear()
            it.addMarker(MarkerOptions().position(latLng))
            it.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        }
    }
}
