/*
 * Holds the app's only UI state: every public method either edits AppUiState in a MutableStateFlow
 * directly or starts a job through launch that calls CallaliaApi and writes the result back.
 * launch clears the old error first and turns any failure into error text. Settings are read from
 * SharedPreferences once at construction and written back on each change, so they survive
 * restarts. Sign-in ends in signedIn, which moves to Main and starts the easter-flag and update
 * checks.
 */
package org.callalia.android.ui

import android.app.*
import android.content.Context
import android.os.Build
import androidx.credentials.*
import androidx.lifecycle.*
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import org.callalia.android.R
import org.callalia.android.data.api.*

/** Holds the app's state and runs its jobs against the server; settings go to SharedPreferences. */
class AppViewModel(private val app: Application) : AndroidViewModel(app) {
    private val prefs = app.getSharedPreferences("callalia", Context.MODE_PRIVATE)
    private val api = CallaliaApi(app.getString(R.string.server_url))
    private val apkFile = File(app.filesDir, "update.apk")
    // A server version must exceed this installed version code to count as an update.
    private val appVersionCode = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode

    // Stored settings seed the initial state; every other field starts at its AppUiState default,
    // so the app opens on Login.
    private val state = MutableStateFlow(
        AppUiState(
            appLockEnabled = prefs.getBoolean("app_lock", false),
            appLockBiometric = prefs.getBoolean("app_lock_biometric", false),
            appLockPinSet = prefs.contains("app_lock_pin"),
            locale = prefs.getString("locale", "")!!,
            notificationsEnabled = prefs.getBoolean("notifications", false)
        )
    )
    val uiState: StateFlow<AppUiState> = state

    // MutableStateFlow.update applies the change atomically, so concurrent jobs do not overwrite
    // each other's fields.
    private fun update(change: AppUiState.() -> AppUiState) = state.update(change)

    private fun launch(block: suspend () -> Unit) {
        // The error is cleared before the job starts, so a stale message disappears at once.
        update { copy(error = null) }
        viewModelScope.launch {
            // A failure without a message shows the exception's string form; isSubmitting is reset
            // so the sign-in button works again.
            runCatching { block() }.onFailure { update { copy(error = it.message ?: "$it", isSubmitting = false) } }
        }
    }

    // entries is emptied so a list screen never shows the previous screen's rows while its own
    // load runs.
    private fun show(screen: AppScreen) = update { copy(screen = screen, entries = emptyList(), error = null) }

    fun signIn(context: Context, login: String) = launch {
        update { copy(isSubmitting = true) }
        // A blank login is sent as null.
        val options: PasskeyOptionsResponse = api.post("passkey/options", PasskeyOptionsRequest(login.ifBlank { null }))
        // The server's options are serialized back to JSON, the form GetPublicKeyCredentialOption
        // takes.
        val request = GetCredentialRequest(listOf(GetPublicKeyCredentialOption(api.gson.toJson(options.options))))
        val credential = CredentialManager.create(context).getCredential(context, request).credential as PublicKeyCredential
        val payload = api.gson.fromJson(credential.authenticationResponseJson, PasskeyCredentialPayload::class.java)
        // A missing challengeId or user throws, and launch reports it as the error.
        val response: PasskeyLoginResponse = api.post("passkey/login", PasskeyLoginRequest(options.challengeId!!, payload))
        signedIn(response.user!!)
    }

    private fun signedIn(user: UserDto) {
        // securityOverview is dropped so the next security check fetches this account's counts.
        update { copy(user = user, screen = AppScreen.Main, isSubmitting = false, securityOverview = null) }
        refreshEasterFlags()
        // false marks the check as automatic, so no up-to-date dialog appears.
        checkForUpdate(false)
    }

    fun refreshSessionOnResume() = launch {
        val session: PasskeyLoginResponse = api.get("session")
        // A lost server session returns to Login, and a session the app did not know yet signs in;
        // otherwise nothing changes.
        when {
            session.user == null -> update { copy(user = null, screen = AppScreen.Login) }
            state.value.user == null -> signedIn(session.user)
        }
    }

    fun refreshSocialData() = launch {
        val friends: List<FriendDto> = api.get("friends")
        update { copy(friends = friends) }
        val unread = friends.sumOf { it.unread }
        // A notification is posted only when the user turned them on. It carries the summed unread
        // count, so 1 and 2 give 3, and the fixed id 1 makes each refresh replace the last one.
        if (unread > 0 && state.value.notificationsEnabled) {
            val manager = app.getSystemService(NotificationManager::class.java)!!
            manager.createNotificationChannel(NotificationChannel("messages", app.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT))
            manager.notify(1, Notification.Builder(app, "messages").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentText(app.getString(R.string.unread_messages, unread)).build())
        }
    }

    fun openFriendProfile(userId: String) = update { copy(screen = AppScreen.FriendProfile, friendId = userId) }

    fun openChat(userId: String, chatId: String) {
        // Old messages are cleared first, so the dialog never shows the previous chat while
        // loading.
        update { copy(friendId = userId, chatId = chatId, messages = emptyList()) }
        // The parameter type of loadChat fixes the reified type of get to List<MessageDto>.
        launch { loadChat(api.get("chats/$chatId")) }
    }

    private fun loadChat(messages: List<MessageDto>) = update { copy(messages = messages) }

    fun sendMessage(text: String) {
        val chatId = state.value.chatId
        // The server answers with the chat's messages, which replace the shown list.
        if (chatId != null && text.isNotBlank()) launch { loadChat(api.post("chats/$chatId", MessageDto(text = text))) }
    }

    fun closeChat() = update { copy(chatId = null, messages = emptyList()) }

    fun setNotificationsEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("notifications", enabled).apply()
        update { copy(notificationsEnabled = enabled) }
    }

    fun openSecurityCheck() {
        show(AppScreen.SecurityCheck)
        refreshSecurityOverview()
    }

    fun refreshSecurityOverview() {
        // A fetch happens only when nothing is cached; Refresh calls forceRefreshSecurityOverview
        // to bypass this check.
        if (state.value.securityOverview == null) forceRefreshSecurityOverview()
    }

    fun forceRefreshSecurityOverview() = launch {
        val overview: SecurityOverviewDto = api.get("security/overview")
        update { copy(securityOverview = overview) }
    }

    private fun load(screen: AppScreen, path: String) {
        show(screen)
        launch {
            val entries: List<DeviceEventDto> = api.get(path)
            update { copy(entries = entries) }
        }
    }

    fun openLoginHistory() = refreshLoginHistory()

    fun refreshLoginHistory() = load(AppScreen.LoginHistory, "security/history")

    fun openSessions() = load(AppScreen.Sessions, "security/sessions")

    fun openTrustedDevices() = load(AppScreen.TrustedDevices, "security/devices")

    fun openPasskeys() {
        show(AppScreen.Passkeys)
        launch { loadPasskeys(api.get("passkeys")) }
    }

    private fun loadPasskeys(passkeys: List<PasskeyRegisterData>) = update { copy(passkeys = passkeys) }

    fun addPasskey(context: Context) = launch {
        val options: PasskeyRegisterOptionsResponse = api.post("passkeys/options")
        val request = CreatePublicKeyCredentialRequest(api.gson.toJson(options.options))
        val response = CredentialManager.create(context).createCredential(context, request) as CreatePublicKeyCredentialResponse
        val credential = api.gson.fromJson(response.registrationResponseJson, PasskeyRegistrationPayload::class.java)
        // The passkey is named after the device, and the server's reply replaces the shown list.
        loadPasskeys(api.post("passkeys", PasskeyRegisterRequest(credential, "${Build.MANUFACTURER} ${Build.MODEL}")))
    }

    fun openHelp() = show(AppScreen.Help)

    fun navigateBack() = show(AppScreen.Main)

    fun setupAppLockPin(pin: String, useBiometric: Boolean) {
        val salt = UUID.randomUUID().toString()
        // The PIN is stored as salt:hash; neither a UUID nor hex contains a colon, so
        // checkAppLockPin splits it into exactly two parts.
        prefs.edit().putString("app_lock_pin", salt + ":" + hash(salt, pin)).apply()
        update { copy(appLockPinSet = true) }
        setAppLockBiometric(useBiometric)
        setAppLockEnabled(true)
    }

    fun checkAppLockPin(pin: String): Boolean {
        // When no PIN is stored, no input matches.
        val (salt, hash) = prefs.getString("app_lock_pin", null)?.split(":") ?: return false
        return hash(salt, pin) == hash
    }

    // Hashes the salt followed by the PIN with SHA-256 and returns 64 lowercase hex digits; each
    // byte prints as two digits, so -1 becomes ff.
    private fun hash(salt: String, pin: String) =
        MessageDigest.getInstance("SHA-256").digest((salt + pin).toByteArray()).joinToString("") { "%02x".format(it) }

    fun setAppLockEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("app_lock", enabled).apply()
        update { copy(appLockEnabled = enabled) }
    }

    fun setAppLockBiometric(enabled: Boolean) {
        prefs.edit().putBoolean("app_lock_biometric", enabled).apply()
        update { copy(appLockBiometric = enabled) }
    }

    fun checkForUpdate(manual: Boolean = true) = launch {
        val latest: VersionDto = api.get("version")
        // update is set only for a newer version and is never cleared here; a manual check also
        // records what it found, which drives the result dialog.
        if (latest.versionCode > appVersionCode) update { copy(update = latest) }
        if (manual) update { copy(manualUpdateCheck = latest) }
    }

    fun dismissUpdate() = update { copy(update = null) }

    fun dismissManualUpdateCheck() = update { copy(manualUpdateCheck = null) }

    fun downloadUpdate() = launch {
        api.download("update.apk", apkFile)
        update { copy(updateDownloaded = true) }
    }

    // Returns null until a download has finished.
    fun downloadedApkFile(): File? = apkFile.takeIf { state.value.updateDownloaded }

    fun openLightCatcherGame() = update { copy(showLightCatcher = true) }

    fun dismissLightCatcherGame() = update { copy(showLightCatcher = false) }

    fun onLightCatcherGameWon() {
        // A repeat win only closes the dialog and does not post the flag again.
        if (state.value.lightCatcherWon) return dismissLightCatcherGame()
        launch {
            api.post<EasterFlagsDto>("easter/light-catcher")
            // The flags are read back from the server, so lightCatcherWon reflects the stored
            // value before the dialog closes.
            loadEasterFlags()
            dismissLightCatcherGame()
        }
    }

    private suspend fun loadEasterFlags() {
        val flags: EasterFlagsDto = api.get("easter")
        update { copy(lightCatcherWon = flags.lightCatcher) }
    }

    fun refreshEasterFlags() = launch { loadEasterFlags() }

    fun setLocale(tag: String) {
        prefs.edit().putString("locale", tag).apply()
        update { copy(locale = tag) }
    }
}

/** The app's screens. */
enum class AppScreen { Login, Main, FriendProfile, SecurityCheck, LoginHistory, Sessions, TrustedDevices, Passkeys, Help }

/** What the UI draws; entries: the list of LoginHistory, Sessions or TrustedDevices. */
data class AppUiState(
    val screen: AppScreen = AppScreen.Login,
    val user: UserDto? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val appLockEnabled: Boolean = false,
    val appLockBiometric: Boolean = false,
    val appLockPinSet: Boolean = false,
    val locale: String = "",
    val notificationsEnabled: Boolean = false,
    val friends: List<FriendDto> = emptyList(),
    val friendId: String? = null,
    val chatId: String? = null,
    val messages: List<MessageDto> = emptyList(),
    val entries: List<DeviceEventDto> = emptyList(),
    val securityOverview: SecurityOverviewDto? = null,
    val passkeys: List<PasskeyRegisterData> = emptyList(),
    val update: VersionDto? = null,
    val updateDownloaded: Boolean = false,
    val manualUpdateCheck: VersionDto? = null,
    val lightCatcherWon: Boolean = false,
    val showLightCatcher: Boolean = false
)
