/*
 * Obtains and keeps the backend session. Every successful auth call goes through grant, which
 * parses the tokens and the user, publishes them in SessionHolder for outgoing requests and
 * persists them in SessionStore. signOut ends the current session and then starts a guest one, so
 * a session is present again once it returns.
 */
package com.norrotia.app.data

import android.app.Application
import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.norrotia.app.prefs.SessionStore
import org.json.JSONObject

/** Google's web client id that the backend's Google provider accepts; the developer sets it. */
private const val GOOGLE_WEB_CLIENT_ID = "norrotia-web-client-id"

class AuthRepository(app: Application) {

    private val store = SessionStore(app)

    /** Renews the stored session; without one, or when the backend refuses it, starts a guest session. */
    suspend fun ensureSession() {
        // A failed refresh, whether a refused token or a network error, is swallowed and yields
        // null, which falls through to a fresh guest signup; an error from that signup is not
        // caught here.
        val refresh = store.load().refreshToken
        val renewed = refresh?.let { token ->
            runCatching { grant("token?grant_type=refresh_token", JSONObject().put("refresh_token", token)) }.getOrNull()
        }
        if (renewed == null) grant("signup", JSONObject())
    }

    /** Returns the signed-in email. Must be given an Activity context. */
    suspend fun signInWithGoogle(activityContext: Context): String? {
        val option = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(GOOGLE_WEB_CLIENT_ID)
            .build()
        // Throws when no credential comes back, so callers must catch it.
        val response = CredentialManager.create(activityContext)
            .getCredential(activityContext, GetCredentialRequest(listOf(option)))
        val idToken = GoogleIdTokenCredential.createFrom(response.credential.data).idToken
        val body = JSONObject().put("provider", "google").put("id_token", idToken)
        return grant("token?grant_type=id_token", body).user?.email
    }

    suspend fun signOut() {
        // A failed logout call is ignored, so the local session is still dropped.
        runCatching { Backend.call("POST", "/auth/v1/logout", JSONObject()) }
        SessionHolder.session = null
        store.clear()
        ensureSession()
    }

    private suspend fun grant(path: String, body: JSONObject): AuthSession {
        val json = JSONObject(Backend.call("POST", "/auth/v1/$path", body))
        val user = json.getJSONObject("user")
        // An email without '@', including an empty one for an anonymous user, becomes null.
        val email = user.optString("email").takeIf { it.contains('@') }
        return AuthSession(
            accessToken = json.getString("access_token"),
            refreshToken = json.getString("refresh_token"),
            user = User(user.getString("id"), email, user.optBoolean("is_anonymous")),
        ).also {
            SessionHolder.session = it
            store.save(it)
        }
    }
}
