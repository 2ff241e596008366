/*
 * Builds the splash layout and shows the splash image and progress bar only on the first view
 * creation. This is tracked by a flag on the activity-scoped ContentViewModel.
 */
package com.cynetor.solarbears

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.solarbears.databinding.FragmentMainBinding

/**
 * Custom fragment used for splash screen
 */
class MainFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentMainBinding.inflate(inflater)

        // Throws if the fragment is not attached; the view model is scoped to the activity, so the
        // flag is shared with it.
        val viewModel = ViewModelProviders.of(activity!!)
            .get(ContentViewModel::class.java)

        // Later creations return the layout without changing either view's visibility.
        if (!viewModel.screenManager.hasShownSplash) {

            binding.progressBar.visibility = View.VISIBLE
            binding.splashScreenImage.visibility = View.VISIBLE

            Glide.with(binding.root)
                .load(R.drawable.splash_screen)
                .into(binding.splashScreenImage)

            // Set as soon as the load starts, not when Glide finishes.
            viewModel.screenManager.hasShownSplash = true
        }

        return binding.root
    }
}
