// Stand-in for the Ticketmaster Presence SDK (a sign-in service, not served here). start() puts a
// plain sign-in form into the given container; signing in keeps the typed member in memory.
package com.ticketmaster.presencesdk

import android.content.Context
import android.text.InputType
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ticketmaster.presencesdk.login.PresenceLoginListener
import com.ticketmaster.presencesdk.login.TMLoginApi.BackendName
import com.ticketmaster.presencesdk.login.UserInfoManager.MemberInfo
import java.util.UUID

/**
 * Sign-in asks for no password and calls no server: any non-empty email succeeds. The member id is
 * a name-based UUID of the lowercased email, so the same address always gives the same id, while
 * the token is a new random UUID at each sign-in. getMemberInfo answers at once with whatever is
 * held, null before sign-in, unlike the SDK, which signs in to a Ticketmaster account.
 */
class PresenceSDK private constructor() {

    interface MemberInfoCompletionCallback {
        fun onMemberInfoLoaded(memberInfo: MemberInfo?, token: String?)
    }

    private var consumerKey: String? = null
    private var member: MemberInfo? = null
    private var token: String? = null
    private var container: ViewGroup? = null
    private var listener: PresenceLoginListener? = null

    /** Answers whether the key was taken: a blank one is refused. */
    fun setConfig(consumerKey: String, teamName: String): Boolean {
        if (consumerKey.isBlank() || teamName.isBlank()) return false
        this.consumerKey = consumerKey
        return true
    }

    fun isLoggedIn() = member != null

    fun start(activity: AppCompatActivity, containerId: Int, listener: PresenceLoginListener) {
        checkNotNull(consumerKey) { "PresenceSDK is not configured" }
        this.listener = listener
        container = activity.findViewById<ViewGroup>(containerId).also { show(it) }
        listener.onLoginWindowDidDisplay(BackendName.HOST)
    }

    fun getMemberInfo(backendName: BackendName?, callback: MemberInfoCompletionCallback) {
        callback.onMemberInfoLoaded(member, token)
    }

    fun stop() {
        container?.removeAllViews()
        container = null
        listener = null
    }

    fun logOut() {
        member = null
        token = null
        container?.let { show(it) }
        listener?.onLogoutAllSuccessful()
    }

    private fun show(container: ViewGroup) {
        container.removeAllViews()
        val context = container.context
        val signedIn = member
        if (signedIn != null) {
            container.addView(TextView(context).apply { text = "Signed in as ${signedIn.email}" })
            return
        }
        val email = field(context, "Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        val firstName = field(context, "First name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        val lastName = field(context, "Last name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        val signIn = Button(context).apply {
            text = "Sign in"
            setOnClickListener { signIn(email.text.toString().trim(), firstName.text.toString(), lastName.text.toString()) }
        }
        container.addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            listOf(email, firstName, lastName, signIn).forEach { addView(it) }
        })
    }

    private fun field(context: Context, hint: String, variation: Int) = EditText(context).apply {
        this.hint = hint
        inputType = InputType.TYPE_CLASS_TEXT or variation
    }

    private fun signIn(email: String, firstName: String, lastName: String) {
        if (email.isEmpty()) {
            listener?.onLoginFailed(BackendName.HOST, "An email is needed to sign in")
            return
        }
        val memberId = UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).toString()
        member = MemberInfo(memberId, email, firstName, lastName)
        token = UUID.randomUUID().toString()
        listener?.onLoginSuccessful(BackendName.HOST, token)
        container?.let { show(it) }
    }

    companion object {
        private val instance = PresenceSDK()

        @JvmStatic
        fun getPresenceSDK(context: Context): PresenceSDK = instance
    }
}
