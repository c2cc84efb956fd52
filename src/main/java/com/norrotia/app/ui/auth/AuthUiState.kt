/*
 * Holds the sign-in screen's status flags, account email and error message.
 */
package com.norrotia.app.ui.auth

data class AuthUiState(
    val checking: Boolean = true,
    val isGuest: Boolean = true,
    val email: String? = null,
    val signingIn: Boolean = false,
    val error: String? = null,
)
