/*
 * Tracks sign-in status for the UI as one state flow. On creation it ensures a session, then
 * copies the guest flag and email from SessionHolder. signIn and signOut call AuthRepository
 * inside viewModelScope and then update the state. Sign-in failures are turned into short
 * user-facing messages.
 */
package com.norrotia.app.ui.auth

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.norrotia.app.data.AuthRepository
import com.norrotia.app.data.SessionHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthViewModel(app: Application) : AndroidViewModel(app) {

    private val repository = AuthRepository(app)

    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // A failing ensureSession is swallowed, so checking still becomes false and whatever
            // SessionHolder holds is shown.
            runCatching { repository.ensureSession() }
            _state.update {
                it.copy(
                    checking = false,
                    isGuest = SessionHolder.isAnonymous,
                    email = SessionHolder.email,
                )
            }
        }
    }

    /** Must be given an Activity context. */
    fun signIn(activityContext: Context) {
        // Repeat taps are ignored while a sign-in is running, so only one request runs at a time.
        if (_state.value.signingIn) return
        _state.update { it.copy(signingIn = true, error = null) }
        viewModelScope.launch {
            try {
                val email = repository.signInWithGoogle(activityContext)
                _state.update { it.copy(isGuest = false, email = email, signingIn = false) }
            } catch (e: Exception) {
                // Any exception becomes a message, and isGuest and email keep their previous
                // values.
                _state.update { it.copy(signingIn = false, error = friendly(e)) }
            }
        }
    }

    fun signOut() {
        viewModelScope.launch {
            repository.signOut()
            // Runs only after repository.signOut returns; if it throws, the state keeps the old
            // email.
            _state.update { it.copy(isGuest = true, email = null) }
        }
    }

    fun clearError() = _state.update { it.copy(error = null) }

    /**
     * Checks run in order and ignore case, so a message containing both "cancel" and "no account"
     * gives the cancelled text; a null message gives the generic text.
     */
    private fun friendly(e: Exception): String {
        val msg = e.message.orEmpty()
        return when {
            msg.contains("cancel", ignoreCase = true) -> "Sign-in cancelled."
            msg.contains("No credential", ignoreCase = true) ||
                msg.contains("no account", ignoreCase = true) ->
                "No Google account found on this device."
            else -> "Couldn't sign in. Please try again."
        }
    }
}
