/*
 * Robolectric tests of the tickets screen, reached through the vn:tickets route: the sign-in form,
 * storing the member after sign-in, logout, the back arrow, and the presence fragment's guards
 * against missing member data. Every test starts with the presence SDK stopped and logged out, and
 * on the Arena Info tab, so back has a known tab to return to. signIn fills the form and waits
 * until the email is stored, which the later assertions depend on.
 */
package com.cynetor.arenatm

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.localytics.android.Localytics
import com.ticketmaster.presencesdk.PresenceSDK
import com.cynetor.arenatm.ui.TMPresenceFragment
import com.cynetor.arenatm.util.SharedPreferencesHelper
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.solarbears.AppHost
import com.cynetor.solarbears.ArenaActivity
import com.cynetor.solarbears.tap
import com.cynetor.solarbears.withText
import com.cynetor.vnwebsdk.CyneTorWeb
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class TicketsTest {
    private lateinit var activity: ArenaActivity
    private val screen get() = activity.window.decorView
    /**
     * A getter, not a stored view, so each read finds the button in the current view tree.
     */
    private val logoutButton get() = screen.findViewById<View>(R.id.presence_logout_button)

    @Before
    fun openTickets() {
        // Stopping and logging out first makes every test begin at the sign-in form.
        PresenceSDK.getPresenceSDK(org.robolectric.RuntimeEnvironment.getApplication()).run { stop(); logOut() }
        activity = AppHost.launch().get()
        screen.tap("Arena Info")
        // Waits for the Arena Info screen before routing, so that tab is the one current when
        // tickets opens.
        AppHost.settle { screen.withText("DIRECTIONS") != null }
        activity.contentViewModel.actionHandler.onRouteSelected("vn:tickets")
        // Setup fails if the form never appears within settle's wait.
        assertTrue(AppHost.settle { screen.withText("Sign in") != null })
    }

    private fun signIn(email: String) {
        // The form is the container's first child; its first three children must be text fields,
        // filled in order with email, first name and last name.
        val form = screen.findViewById<ViewGroup>(R.id.fragment_presence_container).getChildAt(0) as LinearLayout
        listOf(email, "Sol", "Bear").forEachIndexed { index, text -> (form.getChildAt(index) as EditText).setText(text) }
        screen.tap("Sign in")
        // The wait's result is not checked here; the callers' assertions catch a sign-in that
        // never finished.
        AppHost.settle { SharedPreferencesHelper.getTicketmasterEmail(activity) != null }
    }

    private fun presenceFragment(): TMPresenceFragment {
        // The presence screen must be the nav host's primary fragment, or the cast throws.
        val host = activity.supportFragmentManager.findFragmentById(com.cynetor.solarbears.R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as TMPresenceFragment
    }

    @Test
    fun ticketsScreenShowsTheSignInForm() {
        assertEquals(View.GONE, logoutButton.visibility)
        // Opening the screen must also have tagged its analytics screen name.
        assertEquals("Ticketmaster Presence", Localytics.screens.last())
    }

    @Test
    fun signingInStoresTheMember() {
        signIn("fan@solarbears.example")

        assertTrue(AppHost.settle { logoutButton.visibility == View.VISIBLE })
        assertTrue(screen.withText("Signed in as fan@solarbears.example") != null)
        // Sign-in must also set the web user's provider, fill the analytics customer record with
        // the email and the joined names, and make the factory report an account.
        assertTrue(SharedPreferencesHelper.getTicketmasterMemberId(activity)!!.isNotEmpty())
        assertEquals("ticketmaster", CyneTorWeb.currentUser?.provider)
        assertEquals("fan@solarbears.example", Localytics.customer["email"])
        assertEquals("Sol Bear", Localytics.customer["fullName"])
        assertTrue(runBlocking { TMViewModelFactory(activity).hasTicketingAccount() })
    }

    @Test
    fun theLogoutButtonSignsOut() {
        signIn("fan@solarbears.example")
        // Only waits; signingInStoresTheMember already asserts the button appears.
        AppHost.settle { logoutButton.visibility == View.VISIBLE }

        logoutButton.performClick()
        // Both conditions must hold at once, so the wait lasts until the form is back, not only
        // until the button hides.
        assertTrue(AppHost.settle { logoutButton.visibility == View.GONE && screen.withText("Sign in") != null })
        assertNull(SharedPreferencesHelper.getTicketmasterEmail(activity))
        assertFalse(runBlocking { TMViewModelFactory(activity).hasTicketingAccount() })
    }

    @Test
    fun backLeavesForTheTabThatWasCurrent() {
        screen.findViewById<View>(R.id.presence_back_imageview).performClick()

        assertTrue(AppHost.settle { screen.withText("DIRECTIONS") != null })
        // Back restores the tab that was current before the route, in the bottom bar and in the
        // view model alike.
        assertEquals(3, activity.findViewById<BottomNavigationView>(com.cynetor.solarbears.R.id.bottom_navigation).selectedItemId)
        assertEquals(3, activity.contentViewModel.currentMenuId)
    }

    @Test
    fun loginAndLogoutNeedAMember() {
        val fragment = presenceFragment()
        // Null member info must store nothing.
        fragment.onMemberInfoLoaded(null, null)
        AppHost.settle()
        assertNull(SharedPreferencesHelper.getTicketmasterEmail(activity))

        // With no stored email nothing is reset and the button stays.
        logoutButton.visibility = View.VISIBLE
        fragment.onLogoutAllSuccessful()
        AppHost.settle()
        assertEquals(View.VISIBLE, logoutButton.visibility)
    }

    @Test(expected = IllegalArgumentException::class)
    fun theFactoryMakesOnlyTicketViewModels() {
        // create accepts only the ticket view model's class; any other class, such as
        // ContentViewModel, must throw IllegalArgumentException.
        TMViewModelFactory(activity).create(ContentViewModel::class.java)
    }
}
