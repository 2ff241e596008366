/*
 * Inflates layout/fragment_main and keeps its root together with the progress bar and splash image
 * found inside it, so callers reach those views without looking them up again.
 */
package com.cynetor.solarbears.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.cynetor.solarbears.R

/**
 * View binding of layout/fragment_main.
 */
class FragmentMainBinding private constructor(
    val root: View,
    val progressBar: ProgressBar,
    val splashScreenImage: ImageView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentMainBinding {
            // No parent is given, so the root's own layout_ attributes are not turned into layout
            // params here.
            val root = inflater.inflate(R.layout.fragment_main, null, false)
            return FragmentMainBinding(root, root.findViewById(R.id.progress_bar), root.findViewById(R.id.splash_screen_image))
        }
    }
}
