/*
 * Sets a section header's text to the sectionTitle of the ItemSectionView at position, uppercased;
 * the cast throws if that element is another type.
 */
package com.cynetor.dynamicontent.ui.viewholders

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.ui.content.ItemSectionView

class ContentSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun configure(
        holder: RecyclerView.ViewHolder,
        position: Int,
        recyclerViewItems: List<Any>,
        context: Context
    ) {
        // toUpperCase without an argument uses the device's default locale.
        holder.itemView.findViewById<TextView>(R.id.item_home_section_text_view).text =
            (recyclerViewItems[position] as ItemSectionView).sectionTitle.toUpperCase()
    }
}
