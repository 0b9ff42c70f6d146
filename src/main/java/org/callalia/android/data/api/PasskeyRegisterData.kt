/*
 * Registration data holding a passkey id and an optional name, both defaulted.
 */
package org.callalia.android.data.api

data class PasskeyRegisterData(
    val id: String = "",
    val name: String? = null
)
