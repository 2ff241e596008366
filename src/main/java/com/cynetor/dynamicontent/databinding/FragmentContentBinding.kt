/*
 * Inflates the content screen layout and finds its progress bar, list, offline view and retry
 * button. It hands the embedded app bar's view to AppbarContentBinding.
 */
package com.cynetor.dynamicontent.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.dynamicontent.R

/**
 * View binding of layout/fragment_content.
 */
class FragmentContentBinding private constructor(
    val root: View,
    val appbarContent: AppbarContentBinding,
    val progressBar: ProgressBar,
    val contentList: RecyclerView,
    val offlineView: View,
    val retryButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentContentBinding {
            // With attachToParent false, the inflated root comes back unattached, as fragments
            // need, because the framework adds the view itself.
            val root = inflater.inflate(R.layout.fragment_content, parent, attachToParent)
            return FragmentContentBinding(
                root,
                AppbarContentBinding.bind(root.findViewById(R.id.appbar_content)),
                root.findViewById(R.id.progress_bar),
                root.findViewById(R.id.content_list),
                root.findViewById(R.id.offline_view),
                root.findViewById(R.id.retry_button)
            )
        }
    }
}
