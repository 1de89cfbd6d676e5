/*
 * Shows a product's pictures in a ViewPager, one cropped ImageView for each page, loaded by Glide
 * from the image string. The view itself is the page's key.
 */
package com.ixrozo.android.shop.activity

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.ixrozo.android.R

/** A product's pictures, one a page. */
class ProductImageAdapter(private val images: List<String>) : PagerAdapter() {

    override fun getCount() = images.size

    override fun isViewFromObject(view: View, item: Any) = view == item

    override fun instantiateItem(container: ViewGroup, position: Int): Any = ImageView(container.context).also {
        it.scaleType = ImageView.ScaleType.CENTER_CROP
        // The placeholder shows until Glide has loaded the picture.
        Glide.with(container.context).load(images[position]).placeholder(R.drawable.gliderplaceholder).into(it)
        // The page is added to the container by hand, as the pager expects from instantiateItem.
        container.addView(it)
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
