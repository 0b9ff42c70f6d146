package org.callalia.android.data.api

/** A signed-in account. */
data class UserDto(val id: String, val login: String, val displayName: String)

/** The WebAuthn JSON of a passkey assertion; response holds its base64url fields. */
data class PasskeyCredentialPayload(
    val id: String = "",
    val type: String = "public-key",
    val response: Map<String, String> = emptyMap()
)

/** A registration has the WebAuthn shape of an assertion. */
typealias PasskeyRegistrationPayload = PasskeyCredentialPayload

/** A credential the server allows. */
data class PasskeyAllowCredential(val id: String, val type: String = "public-key")

/** WebAuthn creation options. */
data class PasskeyCreationOptions(
    val challenge: String,
    val rp: Map<String, String>,
    val user: Map<String, String>,
    val pubKeyCredParams: List<Map<String, Any>> = listOf(mapOf("type" to "public-key", "alg" to -7))
)

/** A friend of the signed-in user and the chat they share. */
data class FriendDto(val id: String, val name: String, val chatId: String, val unread: Int)

/** One chat message; from is the sender's user id. */
data class MessageDto(val from: String = "", val text: String = "", val time: Long = 0)

/** A sign-in (good or not), a session (this one or not) or a trusted device. */
data class DeviceEventDto(val device: String = "", val time: Long = 0, val ok: Boolean = true, val current: Boolean = false)

/** Counts the server computes from what it recorded. */
data class SecurityOverviewDto(val passkeys: Int, val sessions: Int, val trustedDevices: Int)

/** The latest version the server offers. */
data class VersionDto(val versionCode: Long, val versionName: String)

/** The account's easter flags. */
data class EasterFlagsDto(val lightCatcher: Boolean)
