/*
 * Looks up the app bar's back arrow, title text, title image, inbox icon and unread badge once
 * inside a root view, so callers can reuse the references.
 */
package com.cynetor.dynamicontent.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cynetor.dynamicontent.R

/**
 * View binding of layout/appbar_content.
 */
class AppbarContentBinding private constructor(
    val root: View,
    val backNavImageView: ImageView,
    val title: TextView,
    val titleImage: ImageView,
    val inboxIcon: ImageView,
    val inboxBadge: View
) {
    companion object {
        /**
         * Each view is looked up under root, so root must be the inflated app bar itself.
         */
        fun bind(root: View) = AppbarContentBinding(
            root,
            root.findViewById(R.id.back_nav_image_view),
            root.findViewById(R.id.appbar_title),
            root.findViewById(R.id.appbar_title_image),
            root.findViewById(R.id.inbox_icon),
            root.findViewById(R.id.inbox_badge)
        )
    }
}
