/*
 * Binds a ContentHeaderCard from a mixed list into the featured hero card on the itemView of the
 * holder passed in. An empty title collapses its view. An empty subtext only makes its view
 * invisible, so the card keeps its layout. The hero image is always requested through Glide, with
 * a placeholder.
 */
package com.cynetor.dynamicontent.ui.viewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.ui.content.ContentHeaderCard

class FeaturedCardItemViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    fun configure(
        holder: RecyclerView.ViewHolder,
        position: Int,
        recyclerViewItems: List<Any>,
        context: Context
    ) {
        val childView = holder.itemView
        // Throws ClassCastException if the element at position is not a ContentHeaderCard.
        val featuredHeader = recyclerViewItems[position] as ContentHeaderCard

        // TITLE
        if (featuredHeader.title.isNullOrEmpty()) {
            // GONE frees the title's space, so the views around it move up.
            childView.findViewById<TextView>(R.id.item_featured_card_title).visibility = View.GONE
        } else {
            childView.findViewById<TextView>(R.id.item_featured_card_title).text =
                featuredHeader.title?.toUpperCase()
            // Set back to VISIBLE because a recycled card may have hidden the title for an earlier
            // item.
            childView.findViewById<TextView>(R.id.item_featured_card_title).visibility = View.VISIBLE
        }

        // SUBTEXT
        if (featuredHeader.subtext.isNullOrEmpty()) {
            // INVISIBLE keeps the subtitle's space, so the card's height and layout stay the same
            // whether or not subtext exists.
            childView.findViewById<TextView>(R.id.item_featured_card_subtitle).visibility =
                View.INVISIBLE
        } else {
            val subtitleTextView =
                childView.findViewById<TextView>(R.id.item_featured_card_subtitle)
            subtitleTextView.text = featuredHeader.subtext
            subtitleTextView.visibility = View.VISIBLE
        }

        // IMAGE
        // The placeholder shows while loading and stays if imageUrl is null. DATA caches only the
        // original downloaded bytes on disk, not the transformed result.
        Glide
            .with(childView)
            .load(featuredHeader.imageUrl)
            .placeholder(R.drawable.hero_placeholder)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(childView.findViewById<ImageView>(R.id.item_featured_hero_imageview))
    }
}
