// Stand-in for Google's id-token library, which no registry here serves: only the members that
// AuthRepository calls. The token itself comes from the CredentialManager stand-in.
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption

class GetGoogleIdOption private constructor() : CredentialOption() {
    class Builder {
        fun setFilterByAuthorizedAccounts(filter: Boolean) = this
        fun setServerClientId(serverClientId: String) = this
        fun build() = GetGoogleIdOption()
    }
}

class GoogleIdTokenCredential private constructor(val idToken: String) {
    companion object {
        const val ID_TOKEN_KEY = "id_token"
        fun createFrom(data: Bundle) = GoogleIdTokenCredential(data.getString(ID_TOKEN_KEY)!!)
    }
}
