/*
 * Hosts the Presence SDK screen in a container view and forwards its login, logout and member
 * callbacks to an activity-scoped view model. Once the view exists, it asks the view model to
 * configure the SDK, passing shouldLaunchPresenceSDK as the callback that may start it.
 * hasLaunchedPresence marks a start so onResume can start the SDK again. Member info from login or
 * member-update callbacks becomes a TMMember for the view model, while the logout button's
 * visibility follows the login state. fromLogoutButton separates a logout the user tapped, which
 * restarts the SDK, from other logouts, which go back.
 */
package com.cynetor.arenatm.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.login.PresenceLoginListener
import com.ticketmaster.presencesdk.login.TMLoginApi
import com.ticketmaster.presencesdk.login.UserInfoManager
import com.cynetor.arenatm.R
import com.cynetor.arenatm.TMMember
import com.cynetor.arenatm.TMViewModel
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "TMPresenceFragment"

private const val SCREEN_NAME: String = "Ticketmaster Presence"

class TMPresenceFragment : Fragment(), PresenceLoginListener,
    PresenceSDK.MemberInfoCompletionCallback, View.OnClickListener {

    /**
     * Scoped to the host activity, so this state outlives the fragment's view and is shared with
     * other fragments of that activity.
     */
    private val viewModel: TMViewModel by activityViewModels()
    /**
     * Set after each start; because the restart in onResume sets it back to true, every later
     * resume starts the SDK again.
     */
    private var hasLaunchedPresence = false
    private var memberInfoDidLoad = false
    private var logoutButton: MaterialButton? = null
    /**
     * True from a logout tap until the next onLogoutAllSuccessful that passes its email and
     * member-id check, and it picks restart over back navigation.
     */
    private var fromLogoutButton = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        CrashlyticsHelper.log("$TAG: onCreateView()")

        val view = inflater.inflate(R.layout.fragment_presence, container, false)

        view.findViewById<ImageView>(R.id.presence_back_imageview).setOnClickListener(this)

        logoutButton = view.findViewById<MaterialButton>(R.id.presence_logout_button)
        logoutButton?.setOnClickListener(this)

        // Sets only the initial visibility from the SDK's current state; later changes come from
        // the login and logout callbacks.
        if (viewModel.sdk.isLoggedIn()) {
            updateLogoutVisibility(View.VISIBLE)
            CrashlyticsHelper.log("$TAG: onCreateView() User is logged in")
        } else {
            updateLogoutVisibility(View.GONE)
            CrashlyticsHelper.log("$TAG: onCreateView() User is NOT logged in")
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skips configuration and tracking when no activity is attached.
        if (activity == null) return

        CrashlyticsHelper.log("$TAG: onViewCreated()")

        // Passes a method reference, so the view model decides whether and when the SDK is
        // launched.
        viewModel.configurePresenceSdk(
            this::shouldLaunchPresenceSDK
        )

        viewModel.trackScreenView(SCREEN_NAME)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        CrashlyticsHelper.log("$TAG: onAttach()")
    }

    override fun onDetach() {
        super.onDetach()
        CrashlyticsHelper.log("$TAG: onDetach()")
    }

    override fun onResume() {
        super.onResume()
        CrashlyticsHelper.log("$TAG: onResume()")
        // Example: start sets the flag to true, the user leaves and returns, and this resets it
        // and calls start, which sets it to true again.
        if (hasLaunchedPresence) {
            hasLaunchedPresence = false
            shouldLaunchPresenceSDK(true)
        }
    }

    override fun onPause() {
        super.onPause()
        CrashlyticsHelper.log("$TAG: onPause()")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.handleBackstack(findNavController())
    }

    private fun shouldLaunchPresenceSDK(shouldLaunch: Boolean) {
        if (activity == null) return
        if (shouldLaunch) {
            // The cast throws ClassCastException if the host activity is not an AppCompatActivity,
            // and this fragment is registered as the SDK's login listener.
            viewModel.sdk.start(activity as AppCompatActivity, R.id.fragment_presence_container, this)
            hasLaunchedPresence = true
        }
    }

    override fun onLoginMethodUsed(
        backendName: TMLoginApi.BackendName?,
        loginMethod: TMLoginApi.LoginMethod?
    ) {
        CrashlyticsHelper.log("$TAG: onLoginMethodUsed()")
    }

    override fun onLoginWindowDidDisplay(backendName: TMLoginApi.BackendName?) {
        CrashlyticsHelper.log("$TAG: onLoginWindowDidDisplay()")
    }

    override fun onLoginForgotPasswordClicked(backendName: TMLoginApi.BackendName?) {
        CrashlyticsHelper.log("$TAG: onLoginForgotPasswordLicked()")
    }


    override fun onLoginFailed(backendName: TMLoginApi.BackendName?, message: String?) {
        CrashlyticsHelper.log("$TAG: onLoginFailed()")
    }

    override fun onLogoutFailed(backendName: TMLoginApi.BackendName?, message: String?) {
        CrashlyticsHelper.log("$TAG: onLogoutFailed()")
    }


    override fun onLoginSuccessful(backendName: TMLoginApi.BackendName?, token: String?) {
        CrashlyticsHelper.log("$TAG: onLoginSuccessful()")
        // Runs on Main within the lifecycle scope, so the work is dropped if the fragment is
        // destroyed first.
        lifecycleScope.launch(Dispatchers.Main) {
            // The result comes back through onMemberInfoLoaded.
            viewModel.sdk.getMemberInfo(backendName, this@TMPresenceFragment)
            updateLogoutVisibility(View.VISIBLE)
        }
    }

    override fun onRefreshTokenFailed(backendName: TMLoginApi.BackendName?) {
        CrashlyticsHelper.log("$TAG: onResfreshTokenFailed()")
    }

    override fun onCacheCleared() {
        CrashlyticsHelper.log("$TAG: onCacheCleared()")
    }

    override fun onLoginCancelled(backendName: TMLoginApi.BackendName?) {
        CrashlyticsHelper.log("$TAG: onLoginCancelled()")
    }

    override fun onLogoutSuccessful(backendName: TMLoginApi.BackendName?) {
        CrashlyticsHelper.log("$TAG: onLogoutSuccessful() from " + backendName)

        // Clears the user in the view model before leaving the screen.
        viewModel.handleLogOut()
        activity?.onBackPressed()
    }

    override fun onLogoutAllSuccessful() {
        CrashlyticsHelper.log("$TAG: onLogoutAllSuccessful()")
        lifecycleScope.launch {
            val email: String = viewModel.userEmail
            val memId: String = viewModel.memberId

            // Proceeds only when both values are non-empty, so with either one empty nothing
            // changes: the button stays visible and fromLogoutButton stays set.
            if (email.isNotEmpty() && memId.isNotEmpty()) {

                viewModel.handleLogOut()

                // Switches to Main because the view update and the SDK restart touch the UI.
                withContext(Dispatchers.Main) {
                    updateLogoutVisibility(View.GONE)

                    if (fromLogoutButton) {
                        fromLogoutButton = false
                        // reset and start the Presence SDK again
                        hasLaunchedPresence = false
                        // Stops the running SDK before starting it again in the same container.
                        viewModel.sdk.stop()
                        shouldLaunchPresenceSDK(true)
                    } else {
                        activity?.onBackPressed()
                    }
                }
            }
        }

    }

    override fun onMemberUpdated(
        backendName: TMLoginApi.BackendName?,
        memberInfo: UserInfoManager.MemberInfo?
    ) {
        CrashlyticsHelper.log("$TAG: onMemberUpdated()")
        onUserUpdated(memberInfo)
    }

    override fun onTokenRefreshed(backendName: TMLoginApi.BackendName?, token: String?) {
        CrashlyticsHelper.log("$TAG: onTokenRefreshed()")
    }

    override fun onClick(button: View?) {
        // A null view or any other id falls through and does nothing.
        when (button?.id) {
            R.id.presence_back_imageview -> activity?.onBackPressed()
            R.id.presence_logout_button -> {
                CrashlyticsHelper.log("$TAG: onClick() logout clicked")
                // Set before logOut so that a following onLogoutAllSuccessful restarts the SDK
                // instead of navigating back.
                fromLogoutButton = true
                viewModel.sdk.logOut()
            }
        }
    }

    override fun onMemberInfoLoaded(memberInfo: UserInfoManager.MemberInfo?, token: String?) {
        CrashlyticsHelper.log("$TAG: onMemberInfoLoaded()")
        onUserUpdated(memberInfo)
    }

    /**
     * Shared by the login and member-update paths, and a null memberInfo is ignored, leaving the
     * login state as it was.
     */
    private fun onUserUpdated(memberInfo: UserInfoManager.MemberInfo?) {
        if (memberInfo != null) {
            memberInfoDidLoad = true
            viewModel.handleLogin(TMMember.from(memberInfo))
        }
    }


    private fun updateLogoutVisibility(visibility: Int) {
        // Posted to Main so it can be called from SDK callbacks on any thread, and it is a no-op
        // before onCreateView binds the button.
        lifecycleScope.launch(Dispatchers.Main) {
            logoutButton?.visibility = visibility
        }
    }

}
