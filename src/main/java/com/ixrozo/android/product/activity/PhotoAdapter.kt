/*
 * Shows photo thumbnails from the caller's list of paths, where an empty path draws the add-photo
 * icon instead. The list is shared with the caller, which changes it and then calls refresh to
 * redraw.
 */
package com.ixrozo.android.product.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.ImageLoader

/**
 * Photos to upload, by their paths; an empty path is the slot that adds one. A tap on a photo hands
 * its path on.
 */
class PhotoAdapter(private val paths: MutableList<String>) : RecyclerView.Adapter<PhotoAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Both callbacks do nothing until set, and the methods ending in Listener are other names for
     * the same setters.
     */
    private var onAdd: () -> Unit = {}
    private var onPhoto: (String) -> Unit = {}

    fun setOnAddPhotoClick(action: () -> Unit) {
        onAdd = action
    }

    fun setOnPhotoClick(action: (String) -> Unit) {
        onPhoto = action
    }

    fun setOnAddClickListener(action: () -> Unit) = setOnAddPhotoClick(action)

    fun setOnPhotoClickListener(action: (String) -> Unit) = setOnPhotoClick(action)

    fun refresh() = notifyDataSetChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_photo, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val path = paths[position]
        val image = holder.itemView.findViewById<ImageView>(R.id.iv_photo)
        if (path.isEmpty()) image.setImageResource(R.drawable.ic_product_add_photo) else ImageLoader.load(image, path)
        // The click uses the same empty-path test as the image, so the add slot calls onAdd and a
        // photo hands its path to onPhoto.
        holder.itemView.setOnClickListener { if (path.isEmpty()) onAdd() else onPhoto(path) }
    }

    override fun getItemCount() = paths.size
}
