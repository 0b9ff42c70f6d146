/*
 * Registration options reply in which ok defaults to false and options and error default to null.
 */
package org.callalia.android.data.api

data class PasskeyRegisterOptionsResponse(
    val ok: Boolean = false,
    val options: PasskeyCreationOptions? = null,
    val error: String? = null
)
