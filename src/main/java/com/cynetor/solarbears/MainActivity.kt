package com.cynetor.solarbears

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.ContentViewModelFactory
import com.cynetor.dynamicontent.ui.fragments.ContentFragment
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

/**
 * Private to this file, so it does not clash with ArenaActivity's own TAG.
 */
private const val TAG = "MainActivity.TAGS"

private const val KEY_DID_USE_INTENT = "didUseIntent"

/**
 * The app's shell: one tab per entry of R.array.screen_name_list over one navigation host, which
 * starts on the splash and shows tab 0's content once [completeInitialize] runs.
 */
abstract class MainActivity : AppCompatActivity() {

    abstract val factory: ContentViewModelFactory

    val contentViewModel: ContentViewModel by lazy {
        ViewModelProvider(this, factory).get(ContentViewModel::class.java)
    }

    /** The view that holds the navigation host's NavController. */
    var currentFrag: View? = null
    var currentTabIndex = 0
    var didUseIntent = false

    /** Each tab's menu id to the id of the view that holds its NavController. */
    val startDestinations = HashMap<Int, Int>()

    private lateinit var bottomNavigation: BottomNavigationView

    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        didUseIntent = savedInstanceState?.getBoolean(KEY_DID_USE_INTENT) ?: false
        setContentView(R.layout.activity_main)

        val screenNames = resources.getStringArray(R.array.screen_name_list).toList()
        contentViewModel.screenManager.screenNames = screenNames
        bottomNavigation = findViewById(R.id.bottom_navigation)
        screenNames.forEachIndexed { index, name ->
            val menuId = index + 1
            bottomNavigation.menu.add(0, menuId, index, name)
            startDestinations[menuId] = R.id.nav_host_fragment
        }
        bottomNavigation.setOnNavigationItemSelectedListener { showTab(it) }

        contentViewModel.webManager.standaloneRoute.observe(this) { route ->
            route ?: return@observe
            contentViewModel.webManager.standaloneRoute.value = null
            onStandaloneComponentParsed(route)
        }

        initializeCyneTorSdk()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_DID_USE_INTENT, didUseIntent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        didUseIntent = false
        handleIntentOnce()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back left the screen that the last pushed menu id was pushed for.
        contentViewModel.bottomNavManager.menuIdBackstack.removeLastOrNull()?.let { menuId ->
            val item = bottomNavigation.menu.findItem(menuId) ?: return@let
            item.isChecked = true
            currentTabIndex = item.order
            contentViewModel.currentMenuId = menuId
        }
    }

    /** Sets up the web SDK; an override calls [completeInitialize] when it is done. */
    open fun initializeCyneTorSdk() {
        CrashlyticsHelper.log("$TAG: initializeCyneTorSdk()")
    }

    /**
     * Leaves the splash for tab 0's content, then handles the launch intent.
     */
    fun completeInitialize() {
        CrashlyticsHelper.log("$TAG: completeInitialize()")
        currentFrag = findViewById(R.id.nav_host_fragment)
        lifecycleScope.launchWhenResumed {
            if (contentViewModel.currentMenuId == null) {
                showTab(bottomNavigation.menu.getItem(0))
            }
            handleIntentOnce()
        }
    }

    open fun handleIntent(intent: Intent?) {
        CrashlyticsHelper.log("$TAG: handleIntent() ${intent?.data}")
    }

    open fun checkForDeeplink(view: View, intent: Intent?) {
        CrashlyticsHelper.log("$TAG: checkForDeeplink()")
    }

    open fun onStandaloneComponentParsed(standaloneRoute: String) {
        CrashlyticsHelper.log("$TAG: onStandaloneComponentParsed() $standaloneRoute")
    }

    private fun handleIntentOnce() {
        if (didUseIntent) return
        handleIntent(intent)
        didUseIntent = true
    }

    private fun showTab(item: MenuItem): Boolean {
        currentTabIndex = item.order
        contentViewModel.currentMenuId = item.itemId
        contentViewModel.bottomNavManager.menuIdBackstack.clear()
        item.isChecked = true
        // Each tab starts a new back stack.
        navController.navigate(
            R.id.contentFragment,
            bundleOf(ContentFragment.ARG_TAB_INDEX to currentTabIndex),
            navOptions { popUpTo(navController.graph.id) { inclusive = true } }
        )
        return true
    }
}
