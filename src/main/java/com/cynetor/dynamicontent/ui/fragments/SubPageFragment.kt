/*
 * Shows one named sub page of content inside a parent content screen and reuses that parent's
 * managers and settings. Its own view model is built from the inherited view model's connectivity
 * listener, offline drawable, configuration and action handler. onCreateView copies the shared
 * managers and menu id across before the base view is built, and onViewCreated shows a progress
 * bar. onLoadContent fetches the screen by name on the IO dispatcher. Back on the main thread,
 * whether the fetch succeeded or not, it hides the bar, runs the base load and sets up the back
 * button and title.
 */
package com.cynetor.dynamicontent.ui.fragments

import android.content.Context
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.ContentViewModelFactory
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.utils.Connectivity
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SubPageFragment : ContentFragment() {

    override var canChangePageVariant = false
    /**
     * Lazily read from the "page" argument, and empty if there are no arguments or no such key.
     */
    override val screenName by lazy {
        arguments?.getString("page").orEmpty()
    }

    // The sub page's own view model is built from the parent's connectivity and configuration.
    override val viewModel: ContentViewModel by viewModels {
        // Runs on the first access of viewModel, which happens in onCreateView while the fragment
        // is attached, so requireContext does not throw here.
        ContentViewModelFactory(
            requireContext(),
            Connectivity(
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
                super.viewModel.connectivity.listener,
                super.viewModel.connectivity.offlineDrawable
            ),
            super.viewModel.contentConfiguration,
            super.viewModel.actionHandler
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Copied before super.onCreateView, so the sub page's view model already holds the
        // parent's managers and menu id while the view is built.
        viewModel.run {
            screenManager = super.viewModel.screenManager
            deeplinkManager = super.viewModel.deeplinkManager
            currentMenuId = super.viewModel.currentMenuId
            webManager = super.viewModel.webManager
            bottomNavManager = super.viewModel.bottomNavManager
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Ignored because the inbox icon and badge stay hidden on sub pages.
     */
    override fun onInboxUpdated(hasUnreadItems: Boolean) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appbarContent.inboxIcon.visibility = View.GONE
        binding.appbarContent.inboxBadge.visibility = View.GONE
        binding.appbarContent.title.visibility = View.VISIBLE
        binding.appbarContent.titleImage.visibility = View.GONE
        showLoadingState()
    }

    override suspend fun onLoadContent() {
        withContext(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    viewModel.fetchScreenByName(screenName)
                }
            } catch (e: Throwable) {
                // A cancelled load is not logged, but the finally block below still runs.
                if (e is CancellationException) return@withContext
                Log.e("SubPageFragment", "Error fetching screen: \"$screenName\"", e)
            } finally {
                binding.progressBar.visibility = View.GONE
                super.onLoadContent()
                binding.appbarContent.apply {
                    backNavImageView.visibility = View.VISIBLE
                    backNavImageView.setOnClickListener {
                        activity?.onBackPressed()
                    }
                    backNavImageView.drawable.setColorFilter(
                        resources.getColor(R.color.dcColorOnPrimary),
                        PorterDuff.Mode.SRC_IN
                    )

                    // Upper-cased with the default locale; a missing "title" argument leaves the
                    // title blank.
                    title.text = arguments?.getString("title")?.uppercase(Locale.getDefault())
                    title.visibility = View.VISIBLE

                    titleImage.visibility = View.GONE
                    inboxIcon.visibility = View.GONE
                    inboxBadge.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reruns the whole load, including the app bar setup, in the fragment's lifecycle scope.
     */
    override fun onRetryButtonClicked() {
        lifecycleScope.launch(Dispatchers.Main) {
            onLoadContent()
        }
    }

    private fun showLoadingState() {
        binding.progressBar.visibility = View.VISIBLE
    }
}
