/*
 * Options request whose only field, login, is optional and defaults to null.
 */
package org.callalia.android.data.api

data class PasskeyOptionsRequest(
    val login: String? = null
)
