/*
 * Lists confirmation rows in three layouts chosen by each item's type. Map rows are bound by
 * MapViewHolder, photo rows decode a Base64 image into an ImageView, and every other type shows
 * its label and value as text. The layout resource id is also the view type, so onCreateViewHolder
 * inflates exactly the id that getItemViewType returned.
 */
package lib.shared.app.verification.adapter

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import lib.shared.app.verification.model.ConfirmationItem
import lib.shared.app.verification.viewholder.MapViewHolder

/**
 * The answers to confirm: text rows, photo rows (the photo itself) and map rows.
 */
class VerificationConfirmationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<ConfirmationItem> = emptyList()

    fun setItems(items: List<ConfirmationItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Any type other than "photo" or "map", such as "nik" or "text", gets the text layout.
     */
    override fun getItemViewType(position: Int) = when (items[position].type) {
        "photo" -> R.layout.item_confirmation_photo
        "map" -> R.layout.item_confirmation_map
        else -> R.layout.item_confirmation_text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return if (viewType == R.layout.item_confirmation_map) MapViewHolder(view) else object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Map rows are bound entirely by MapViewHolder.bind, which returns before any text
        // handling here.
        if (holder is MapViewHolder) return holder.bind(item)
        holder.itemView.findViewById<TextView>(R.id.tv_confirmation_label).text = item.label
        if (item.type == "photo") {
            // An empty value clears the image, so a recycled photo row does not keep the previous
            // picture.
            if (item.value.isEmpty()) return holder.itemView.findViewById<ImageView>(R.id.iv_confirmation_photo).setImageDrawable(null)
            // Base64.decode throws IllegalArgumentException on malformed input. If the bytes are
            // not an image, decodeByteArray returns null, and the row is left without a picture.
            val bytes = Base64.decode(item.value, Base64.NO_WRAP)
            holder.itemView.findViewById<ImageView>(R.id.iv_confirmation_photo)
                .setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_confirmation_value).text = item.value
        }
    }
}
