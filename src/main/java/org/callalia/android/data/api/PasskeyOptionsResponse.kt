/*
 * Options reply in which ok defaults to false and challengeId, options and error default to null.
 */
package org.callalia.android.data.api

data class PasskeyOptionsResponse(
    val ok: Boolean = false,
    val challengeId: String? = null,
    val options: PasskeyPublicKeyOptions? = null,
    val error: String? = null
)
