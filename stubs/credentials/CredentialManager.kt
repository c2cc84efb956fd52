// Stand-in for androidx.credentials, which no registry here serves: only the members that
// AuthRepository calls. It offers the device's first Google account (AccountManager, type
// com.google) as an unsigned ID token shaped like a JWT whose payload carries the account's email.
package androidx.credentials

import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.util.Base64

class CredentialManager private constructor() {

    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val account = AccountManager.get(context).getAccountsByType("com.google").firstOrNull()
            ?: throw NoCredentialException()
        val part = { json: JSONObject -> Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().toByteArray()) }
        val payload = JSONObject().put("iss", "https://accounts.google.com").put("sub", account.name).put("email", account.name)
        val token = part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." + part(payload) + "."
        return GetCredentialResponse(Credential(Bundle().apply { putString(GoogleIdTokenCredential.ID_TOKEN_KEY, token) }))
    }

    companion object {
        fun create(context: Context) = CredentialManager()
    }
}

open class CredentialOption

class GetCredentialRequest(val credentialOptions: List<CredentialOption>)

class GetCredentialResponse(val credential: Credential)

class Credential(val data: Bundle)

class NoCredentialException : Exception("No credentials available")
