// Stand-in for the Callalia server: an in-process HTTP server on this machine with the endpoints the
// app calls and its state in memory, for the tests and the start command.
package org.callalia.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.*
import java.io.File
import java.net.*
import java.util.*
import org.callalia.android.data.api.*

/** Seeds alice, bob and carol, a passkey each, and chats of alice with bob (unread) and carol. */
object CallaliaServer {
    class Account(val user: UserDto, val passkeys: MutableList<PasskeyRegisterData>) {
        val signIns = mutableListOf<DeviceEventDto>()
        var lightCatcher = false
        var registerChallenge: String? = null
    }

    class Session(val login: String, val device: String, var lastUsed: Long)

    private val gson = Gson()
    private var server: HttpServer? = null
    val accounts = mutableMapOf<String, Account>()
    val chats = mutableMapOf<String, MutableList<MessageDto>>()
    private val lastRead = mutableMapOf<String, Int>()
    private val challenges = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, Session>()
    var latest = VersionDto(1, "1.0")

    @Synchronized
    fun start(port: Int) {
        listOf(accounts, chats, lastRead, challenges, sessions).forEach { it.clear() }
        latest = VersionDto(1, "1.0")
        for ((login, name) in listOf("alice" to "Alice Liddell", "bob" to "Bob Stone", "carol" to "Carol Reed")) {
            accounts[login] = Account(UserDto(login, login, name), mutableListOf(PasskeyRegisterData("key-$login", "Phone")))
        }
        chats["alice-bob"] = mutableListOf(MessageDto("bob", "Hi Alice, are you there?", System.currentTimeMillis()))
        chats["alice-carol"] = mutableListOf()
        server = server ?: HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (status, answer) = try {
            HttpURLConnection.HTTP_OK to route(exchange)
        } catch (e: IllegalStateException) {
            HttpURLConnection.HTTP_BAD_REQUEST to PasskeyLoginResponse(false, null, e.message)
        }
        val bytes = answer as? ByteArray ?: gson.toJson(answer).toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun challenge() = UUID.randomUUID().toString().replace("-", "")

    private inline fun <reified T> HttpExchange.body(): T = gson.fromJson(requestBody.reader().readText(), T::class.java)

    private fun signedChallenge(credential: PasskeyCredentialPayload): Any? {
        val clientData = credential.response["clientDataJSON"] ?: return null
        return gson.fromJson(String(Base64.getUrlDecoder().decode(clientData)), Map::class.java)["challenge"]
    }

    private fun route(exchange: HttpExchange): Any {
        val path = exchange.requestURI.path.trim('/')
        val now = System.currentTimeMillis()
        val device = exchange.requestHeaders.getFirst("User-Agent").orEmpty()
        val token = exchange.requestHeaders.getFirst("Cookie")?.substringAfter("session=")?.substringBefore(";")
        val me = sessions[token]?.let { it.lastUsed = now; accounts[it.login] }
        when (path) {
            "passkey/options" -> {
                val login = exchange.body<PasskeyOptionsRequest>().login
                val allowed = login?.let { (accounts[it] ?: error("Unknown account: $it")).passkeys.asReversed().map { key -> PasskeyAllowCredential(key.id) } }
                val challengeId = challenge()
                challenges[challengeId] = challenge()
                return PasskeyOptionsResponse(true, challengeId, PasskeyPublicKeyOptions(challenges.getValue(challengeId), rpId = "localhost", allowCredentials = allowed))
            }
            "passkey/login" -> {
                val request = exchange.body<PasskeyLoginRequest>()
                val challenge = challenges.remove(request.challengeId) ?: error("Unknown challenge")
                val account = accounts.values.find { a -> a.passkeys.any { it.id == request.credential.id } } ?: error("Unknown passkey")
                val good = signedChallenge(request.credential) == challenge
                account.signIns += DeviceEventDto(device, now, good)
                if (!good) error("The passkey did not sign this sign-in's challenge")
                val newToken = challenge()
                sessions[newToken] = Session(account.user.login, device, now)
                exchange.responseHeaders.add("Set-Cookie", "session=$newToken; Path=/")
                return PasskeyLoginResponse(true, account.user)
            }
            "session" -> return PasskeyLoginResponse(me != null, me?.user)
        }
        me ?: error("Not signed in")
        val post = exchange.requestMethod == "POST"
        val mySessions by lazy { sessions.filterValues { it.login == me.user.login } }
        val devices by lazy { me.signIns.filter { it.ok }.groupBy { it.device }.map { (name, signIns) -> DeviceEventDto(name, signIns.maxOf { it.time }) } }
        return when {
            path == "friends" -> chats.keys.filter { me.user.id in it.split("-") }.map { chatId ->
                val friend = accounts.getValue(chatId.split("-").first { it != me.user.id }).user
                val unread = chats.getValue(chatId).drop(lastRead["${me.user.id}/$chatId"] ?: 0).count { it.from != me.user.id }
                FriendDto(friend.id, friend.displayName, chatId, unread)
            }
            path.startsWith("chats/") -> {
                val chatId = path.removePrefix("chats/")
                val chat = chats[chatId]?.takeIf { me.user.id in chatId.split("-") } ?: error("No such chat")
                if (post) chat += MessageDto(me.user.id, exchange.body<MessageDto>().text, now)
                lastRead["${me.user.id}/$chatId"] = chat.size
                chat
            }
            path == "security/history" -> me.signIns
            path == "security/sessions" -> mySessions.map { (key, s) -> DeviceEventDto(s.device, s.lastUsed, current = key == token) }
            path == "security/devices" -> devices
            path == "security/overview" -> SecurityOverviewDto(me.passkeys.size, mySessions.size, devices.size)
            path == "passkeys/options" -> {
                me.registerChallenge = challenge()
                val user = mapOf("id" to me.user.id, "name" to me.user.login, "displayName" to me.user.displayName)
                PasskeyRegisterOptionsResponse(true, PasskeyCreationOptions(me.registerChallenge!!, mapOf("id" to "localhost", "name" to "Callalia"), user))
            }
            path == "passkeys" && post -> {
                val request = exchange.body<PasskeyRegisterRequest>()
                if (signedChallenge(request.credential) != me.registerChallenge) error("The passkey did not sign the registration challenge")
                me.registerChallenge = null
                me.passkeys += PasskeyRegisterData(request.credential.id, request.name)
                me.passkeys
            }
            path == "passkeys" -> me.passkeys
            path == "version" -> latest
            path == "update.apk" -> File("stubs/update.apk").readBytes()
            path == "easter" -> EasterFlagsDto(me.lightCatcher)
            path == "easter/light-catcher" && post -> EasterFlagsDto(true.also { me.lightCatcher = it })
            else -> error("Not found: $path")
        }
    }
}
