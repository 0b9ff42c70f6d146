/*
 * Public key options in which only challenge and rpId lack defaults, timeout defaults to 60000 and
 * userVerification defaults to "required".
 */
package org.callalia.android.data.api

data class PasskeyPublicKeyOptions(
    val challenge: String,
    val timeout: Long = 60000,
    val rpId: String,
    val allowCredentials: List<PasskeyAllowCredential>? = null,
    val userVerification: String = "required"
)
