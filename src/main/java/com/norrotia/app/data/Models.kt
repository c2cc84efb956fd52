package com.norrotia.app.data

/** A row of the `notes` table. */
data class Note(
    val id: String,
    val title: String,
    val content: String,
    val pinned: Boolean,
    val createdAt: String,
    val updatedAt: String,
)

data class User(val id: String, val email: String?, val isAnonymous: Boolean)

data class AuthSession(val accessToken: String, val refreshToken: String, val user: User?)

/** The current session; its access token goes with every request. */
object SessionHolder {
    var session: AuthSession? = null
    val isAnonymous get() = session?.user?.isAnonymous ?: true
    val email get() = session?.user?.email
}
