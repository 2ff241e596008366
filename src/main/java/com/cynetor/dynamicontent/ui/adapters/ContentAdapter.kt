/*
 * Turns a flat mixed list into rows: featured cards, content items and, for any other object,
 * section title rows, each with its own layout and view holder. Binding passes the position and
 * the whole list to the holder. Cards and items then get a click listener that passes their url,
 * title and tabs to the callback.
 */
package com.cynetor.dynamicontent.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem
import com.cynetor.dynamicontent.ui.content.ContentHeaderCard
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.dynamicontent.ui.viewholders.ContentItemViewHolder
import com.cynetor.dynamicontent.ui.viewholders.ContentSectionViewHolder
import com.cynetor.dynamicontent.ui.viewholders.FeaturedCardItemViewHolder

/**
 * View type codes; getItemViewType and onCreateViewHolder must agree on them.
 */
private const val TYPE_CARD = 0
private const val TYPE_SECTION = 1
private const val TYPE_ITEM = 2

/**
 * A screen's featured cards, section titles and items, in that order.
 */
class ContentAdapter(
    private val items: List<Any>,
    private val onItemClicked: (url: String?, title: String?, tabbedWebView: List<TabbedWebViewItem>?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * Anything that is not a card or an item counts as a section, so an ItemSectionView and any
     * other type both use the section layout.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is ContentHeaderCard -> TYPE_CARD
        is ContentItem -> TYPE_ITEM
        else -> TYPE_SECTION
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_CARD -> FeaturedCardItemViewHolder(inflater.inflate(R.layout.item_featured_card, parent, false))
            TYPE_ITEM -> ContentItemViewHolder(inflater.inflate(R.layout.item_content, parent, false))
            else -> ContentSectionViewHolder(inflater.inflate(R.layout.item_home_section, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        // Holders receive the whole list and the position, and pick their own item from it.
        when (holder) {
            is FeaturedCardItemViewHolder -> holder.configure(holder, position, items, context)
            is ContentItemViewHolder -> holder.configure(holder, position, items, context)
            is ContentSectionViewHolder -> holder.configure(holder, position, items, context)
        }
        // Only cards and items become clickable here; section rows get no listener from this step.
        when (val item = items[position]) {
            is ContentHeaderCard -> holder.itemView.setOnClickListener { onItemClicked(item.url, item.title, item.tabbedWebView) }
            is ContentItem -> holder.itemView.setOnClickListener { onItemClicked(item.url, item.title, item.tabbedWebView) }
        }
    }
}
