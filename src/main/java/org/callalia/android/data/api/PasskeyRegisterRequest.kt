/*
 * Registration request with a required credential, plus name and transports that default to null.
 */
package org.callalia.android.data.api

data class PasskeyRegisterRequest(
    val credential: PasskeyRegistrationPayload,
    val name: String? = null,
    val transports: List<String>? = null
)
