/*
 * Pairs a challenge id with a passkey credential payload for login.
 */
package org.callalia.android.data.api

data class PasskeyLoginRequest(
    val challengeId: String,
    val credential: PasskeyCredentialPayload
)
