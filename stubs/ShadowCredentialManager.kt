// Stand-in for the device's passkey provider: a Robolectric shadow of the framework
// CredentialManager, registered in robolectric.properties, so that androidx.credentials runs.
package org.callalia.stubs

import android.content.Context
import android.credentials.*
import android.os.*
import com.google.gson.Gson
import java.util.*
import java.util.concurrent.Executor
import org.callalia.android.data.api.*
import org.robolectric.annotation.*

private val gson = Gson()
private const val PREFIX = "androidx.credentials.BUNDLE_KEY_"

private fun answer(id: String, type: String, challenge: String, key: String): Bundle {
    val clientData = gson.toJson(mapOf("type" to type, "challenge" to challenge))
    // Only clientDataJSON is sent, while real WebAuthn responses also carry a signature and
    // authenticator data.
    val response = mapOf("clientDataJSON" to Base64.getUrlEncoder().withoutPadding().encodeToString(clientData.toByteArray()))
    return Bundle().apply { putString(PREFIX + key, gson.toJson(PasskeyCredentialPayload(id, response = response))) }
}

/** Signs for the first credential a sign-in allows; creates passkeys with random ids; both answers sign the challenge. */
@Implements(value = CredentialManager::class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
class ShadowCredentialManager {
    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>
    ) {
        val json = request.credentialOptions[0].credentialRetrievalData.getString(PREFIX + "REQUEST_JSON")
        val options = gson.fromJson(json, PasskeyPublicKeyOptions::class.java)
        // Unlike the framework, which lets the user pick a passkey, this takes the first allowed
        // credential at once and fails when the request lists none.
        val id = options.allowCredentials?.firstOrNull()?.id
        executor.execute {
            if (id == null) {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No passkey for this account on this device"))
            } else {
                val data = answer(id, "webauthn.get", options.challenge, "AUTHENTICATION_RESPONSE_JSON")
                callback.onResult(GetCredentialResponse(Credential("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", data)))
            }
        }
    }

    @Implementation
    fun createCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<CreateCredentialResponse, CreateCredentialException>
    ) {
        val options = gson.fromJson(request.credentialData.getString(PREFIX + "REQUEST_JSON"), PasskeyCreationOptions::class.java)
        val id = "key-" + UUID.randomUUID()
        executor.execute {
            callback.onResult(CreateCredentialResponse(answer(id, "webauthn.create", options.challenge, "REGISTRATION_RESPONSE_JSON")))
        }
    }
}
