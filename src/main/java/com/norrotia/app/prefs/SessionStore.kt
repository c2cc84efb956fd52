package com.norrotia.app.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.norrotia.app.data.AuthSession
import kotlinx.coroutines.flow.first

/** Persisted auth session data. */
private val Context.authStore: DataStore<Preferences> by preferencesDataStore("auth")

/**
 * Persists the auth session in DataStore so the user stays logged in
 * across app launches. Stores the access token, refresh token, and
 * user id/email.
 */
class SessionStore(private val context: Context) {

    private val accessKey = stringPreferencesKey("access_token")
    private val refreshKey = stringPreferencesKey("refresh_token")
    private val userIdKey = stringPreferencesKey("user_id")
    private val emailKey = stringPreferencesKey("email")

    data class Stored(
        val accessToken: String?,
        val refreshToken: String?,
        val userId: String?,
        val email: String?
    )

    /**
     * Keys never written come back as null.
     */
    suspend fun load(): Stored {
        // Take the current snapshot of the stored values.
        val prefs = context.authStore.data.first()
        return Stored(
            accessToken = prefs[accessKey],
            refreshToken = prefs[refreshKey],
            userId = prefs[userIdKey],
            email = prefs[emailKey]
        )
    }

    suspend fun save(session: AuthSession) {
        context.authStore.edit { prefs ->
            prefs[accessKey] = session.accessToken
            prefs[refreshKey] = session.refreshToken
            // The id is written only when present, so a session without a user keeps any id an
            // earlier save stored.
            session.user?.id?.let { prefs[userIdKey] = it }
            val email = session.user?.email
            // A null or empty email deletes the key, so load reports null rather than an empty
            // string.
            if (email.isNullOrEmpty()) prefs.remove(emailKey) else prefs[emailKey] = email
        }
    }

    suspend fun clear() {
        // Removes every key in this store, not only the four declared above.
        context.authStore.edit { it.clear() }
    }
}
