/*
 * Shows one tab's content screen. When the view is created it asks the shared view model to fetch
 * the screen for its tab index. The result comes back through the screen manager's live data,
 * filtered by this fragment's screen name. A match is stored on the view model and drawn into the
 * list, and a standalone route in its header is handed once to the web manager. Taps go to the CMS
 * helper's url handling, and a long press on the title picks a page variant and fetches again.
 */
package com.cynetor.dynamicontent.ui.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.coordinators.RouteableCoordinator
import com.cynetor.dynamicontent.databinding.FragmentContentBinding
import com.cynetor.dynamicontent.firestore.FirestoreParser
import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem
import com.cynetor.dynamicontent.ui.adapters.ContentAdapter
import com.cynetor.dynamicontent.ui.content.ItemSectionView
import kotlinx.coroutines.launch

/**
 * A tab's content screen: its featured cards, sections and items, from the CMS document named
 * after the tab.
 */
open class ContentFragment : Fragment() {

    open val viewModel: ContentViewModel by activityViewModels()
    open var canChangePageVariant = true
    /**
     * The tab index picks a name from the list the activity set; this throws if that list was
     * never set or the index is out of range.
     */
    open val screenName: String
        get() = viewModel.screenManager.screenNames[tabIndex]

    private val tabIndex: Int
        get() = arguments?.getInt(ARG_TAB_INDEX) ?: 0

    /** A standalone route opens once per fragment, not again when back returns here. */
    private var didOpenStandaloneRoute = false

    private var _binding: FragmentContentBinding? = null
    val binding: FragmentContentBinding
        get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.contentList.layoutManager = LinearLayoutManager(requireContext())
        binding.retryButton.setOnClickListener { onRetryButtonClicked() }
        binding.appbarContent.apply {
            viewModel.screenManager.headerImageDrawable?.let {
                titleImage.setImageDrawable(it)
                titleImage.visibility = View.VISIBLE
                title.visibility = View.GONE
            }
            if (canChangePageVariant) {
                listOf(title, titleImage).forEach { it.setOnLongClickListener { showPageVariants(); true } }
            }
        }

        // Every fetch result reaches every observer, so the name check drops results meant for
        // other tabs. The live data also replays its last value when the view is recreated, so a
        // returning fragment draws at once.
        viewModel.screenManager.screen.observe(viewLifecycleOwner) { (name, document) ->
            if (name != screenName) return@observe
            viewModel.screenDocument = document
            // Drawing runs even for a null document, so the progress bar hides and the offline
            // state updates.
            viewLifecycleOwner.lifecycleScope.launch { onLoadContent() }
            val standaloneRoute = document?.let {
                FirestoreParser().parseContentHeader(it, viewModel.contentConfiguration.flamelinkVersion).standaloneRoute
            }
            // The flag stops a replayed result from opening the route again.
            if (standaloneRoute != null && !didOpenStandaloneRoute) {
                didOpenStandaloneRoute = true
                viewModel.webManager.standaloneRoute.value = standaloneRoute
            }
        }

        // The first load is a retry that nothing failed before.
        onRetryButtonClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Shows the view model's screen document, or the offline state.
     */
    open suspend fun onLoadContent() {
        // The view may be gone by the time a fetch returns; then nothing is drawn.
        val binding = _binding ?: return
        binding.progressBar.visibility = View.GONE
        val isConnected = viewModel.connectivity.isConnected()
        binding.offlineView.visibility = if (isConnected) View.GONE else View.VISIBLE
        binding.contentList.visibility = if (isConnected) View.VISIBLE else View.GONE
        if (!isConnected) return

        // With no document, the spinner hides but the list keeps whatever it showed.
        val document = viewModel.screenDocument ?: return
        val parser = FirestoreParser()
        val header = parser.parseContentHeader(document, viewModel.contentConfiguration.flamelinkVersion)
        val items = mutableListOf<Any>()
        // Cards come first, then each section's title row followed by its items; one card and a
        // section with two items gives four rows.
        items.addAll(header.headerCards)
        parser.parseContentItemList(document)?.forEach { section ->
            section.sectionTitle?.let { items.add(ItemSectionView(it)) }
            section.itemList?.let { items.addAll(it) }
        }
        binding.appbarContent.title.text = header.title
        binding.contentList.adapter = ContentAdapter(items, ::onItemClicked)

        // The page view is reported on every draw, including redraws from a replay or a retry.
        viewModel.actionHandler.onAnalyticsEvent(PAGE_VIEW, mapOf(PAGE_TITLE to screenName))
    }

    open fun onInboxUpdated(hasUnreadItems: Boolean) {
        binding.appbarContent.inboxBadge.visibility = if (hasUnreadItems) View.VISIBLE else View.GONE
    }

    open fun onRetryButtonClicked() {
        // The spinner stays until onLoadContent hides it when the result arrives.
        binding.progressBar.visibility = View.VISIBLE
        // The result arrives through the screen manager's screen.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.fetchScreen(tabIndex) }
    }

    private fun onItemClicked(url: String?, title: String?, tabbedWebView: List<TabbedWebViewItem>?) {
        if (url.isNullOrEmpty()) return
        val view = requireView()
        // When the helper does not handle the link itself, the link from the callback opens in the
        // web view with a back arrow.
        viewModel.firestoreHelper.handleUrl(url, requireContext(), view, viewModel, title, tabbedWebView) { handled, link ->
            if (!handled) {
                RouteableCoordinator().startWebview(viewModel, view, title.orEmpty(), link, true)
            }
        }
    }

    private fun showPageVariants() {
        viewModel.firestoreHelper.getPageVariants { variants ->
            if (variants.isEmpty() || context == null) return@getPageVariants
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.dc_page_variants)
                .setItems(variants.map { it.name.orEmpty() }.toTypedArray()) { _, which ->
                    viewModel.firestoreHelper.setSelectedPageVariableDataName(variants[which].dataName.orEmpty())
                    // Fetches again so the list shows the chosen variant's document.
                    onRetryButtonClicked()
                }
                .show()
        }
    }

    companion object {
        const val ARG_TAB_INDEX = "tabIndex"
        private const val PAGE_VIEW = "page_view"
        private const val PAGE_TITLE = "screenName"
    }
}
