/*
 * Binds one ContentItem from a mixed list into a row view: the title is uppercased, the subtitle
 * is shown or collapsed, and the icon is loaded with Glide only for a non-empty image URL that
 * FirestoreHelper.isRoute rejects. It works on the itemView of the holder passed in, not on this
 * holder's own view. Each optional view gets its visibility set in both branches, so a recycled
 * row never keeps the state of the item it showed before.
 */
package com.cynetor.dynamicontent.ui.viewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.firestore.FirestoreHelper
import com.cynetor.dynamicontent.ui.content.ContentItem

class ContentItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun configure(
        holder: RecyclerView.ViewHolder,
        position: Int,
        recyclerViewItems: List<Any>,
        context: Context
    ) {
        val childView = holder.itemView
        // Throws ClassCastException if the element at position is not a ContentItem, so the caller
        // must pick this holder by element type.
        val item = recyclerViewItems[position] as ContentItem

        // TITLE
        childView.findViewById<TextView>(R.id.item_content_title_textview).text =
            item.title?.toUpperCase()

        // SUBTEXT
        if (!item.subtext.isNullOrEmpty()) {
            val subtitleTextView =
                childView.findViewById<TextView>(R.id.item_content_subtitle_textview)
            subtitleTextView.text = item.subtext
            subtitleTextView.visibility = View.VISIBLE
        } else {
            // GONE removes the subtitle's layout space, unlike INVISIBLE.
            childView.findViewById<TextView>(R.id.item_content_subtitle_textview).visibility = View.GONE
        }

        // IMAGE
        // Image URLs that are app routes are not loaded as icons
        val hidesIcon: Boolean = if (null != item.imageUrl && item.imageUrl.isNotEmpty()) {
            // The icon is loaded only when imageUrl is non-empty and isRoute returns false. A null
            // or empty URL hides the icon too, so nothing is loaded.
            FirestoreHelper().isRoute(item.imageUrl)
        } else {
            true
        }

        if (!hidesIcon) {
            childView.findViewById<ImageView>(R.id.item_content_icon).visibility = View.VISIBLE
            Glide
                .with(childView)
                .load(item.imageUrl)
                .transform(CenterCrop())
                .fitCenter()
                .into(childView.findViewById<ImageView>(R.id.item_content_icon))
        } else {
            // Hiding the view covers both the null or empty URL case and the route case.
            childView.findViewById<ImageView>(R.id.item_content_icon).visibility = View.GONE
        }
    }
}
