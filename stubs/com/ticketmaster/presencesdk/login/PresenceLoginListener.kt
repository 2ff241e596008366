// Stand-in for the Ticketmaster Presence SDK's login callbacks (see PresenceSDK.kt).
package com.ticketmaster.presencesdk.login

import com.ticketmaster.presencesdk.login.TMLoginApi.BackendName
import com.ticketmaster.presencesdk.login.TMLoginApi.LoginMethod
import com.ticketmaster.presencesdk.login.UserInfoManager.MemberInfo

/**
 * BackendName here has only HOST, and MemberInfo holds just an id, an email and names; the SDK's
 * own types carry more.
 */
interface PresenceLoginListener {
    fun onLoginMethodUsed(backendName: BackendName?, loginMethod: LoginMethod?)
    fun onLoginWindowDidDisplay(backendName: BackendName?)
    fun onLoginForgotPasswordClicked(backendName: BackendName?)
    fun onLoginFailed(backendName: BackendName?, message: String?)
    fun onLogoutFailed(backendName: BackendName?, message: String?)
    fun onLoginSuccessful(backendName: BackendName?, token: String?)
    fun onRefreshTokenFailed(backendName: BackendName?)
    fun onCacheCleared()
    fun onLoginCancelled(backendName: BackendName?)
    fun onLogoutSuccessful(backendName: BackendName?)
    fun onLogoutAllSuccessful()
    fun onMemberUpdated(backendName: BackendName?, memberInfo: MemberInfo?)
    fun onTokenRefreshed(backendName: BackendName?, token: String?)
}

class TMLoginApi {
    enum class BackendName { HOST }

    enum class LoginMethod { EMAIL }
}

class UserInfoManager {
    class MemberInfo(val memberId: String?, val email: String?, val firstName: String?, val lastName: String?)
}
