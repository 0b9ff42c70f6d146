/*
 * Login reply in which ok defaults to false and user and error default to null.
 */
package org.callalia.android.data.api

data class PasskeyLoginResponse(
    val ok: Boolean = false,
    val user: UserDto? = null,
    val error: String? = null
)
