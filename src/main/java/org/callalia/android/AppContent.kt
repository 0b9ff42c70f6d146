/*
 * Builds the whole Compose UI from the AppUiState held by the activity-scoped AppViewModel.
 * AppContent picks one screen body from state.screen, then layers dialogs for chat, updates, About
 * and the light-catcher game, each shown while its state field is set. User actions call view
 * model methods, which change the state flow and so recompose this tree. While isAppLocked is
 * true, AppContent returns after drawing the PIN lock, so no screen or dialog beneath it is
 * composed. The private helpers give every screen the same dialog, toggle, list and PIN shapes,
 * and the two top-level functions compute the next unlockPrompted value from the state.
 */
package org.callalia.android

import android.Manifest
import android.content.Context
import android.os.Build
import android.widget.Toast
import android.text.format.DateFormat
import androidx.activity.compose.*
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.selection.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.input.*
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import kotlin.random.Random
import kotlinx.coroutines.*
import org.callalia.android.security.BiometricHelper
import org.callalia.android.ui.*

/** Draws the screen of uiState with its dialogs, or only the lock while isAppLocked is up. */
@Composable
internal fun AppContent(
    biometricAvailable: Boolean,
    activity: MainActivity,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
    scope: CoroutineScope,
    isAppLocked: MutableState<Boolean>,
    uiState: State<AppUiState>,
    showAbout: MutableState<Boolean>,
    appLockError: MutableState<String>
) {
    // ViewModelProvider keyed on the activity returns that activity's own AppViewModel, so this
    // tree and the activity share one state; remember avoids a provider lookup on every
    // recomposition.
    val viewModel = remember(activity) { ViewModelProvider(activity)[AppViewModel::class.java] }
    val state by uiState
    if (isAppLocked.value) {
        // An empty handler swallows the back gesture, so the lock cannot be left without
        // unlocking.
        BackHandler {}
        // The typed PIN lives only while the lock is composed, so the next lock starts empty.
        var pin by remember { mutableStateOf("") }
        // The strings are resolved here because stringResource is composable and cannot be called
        // inside the onClick lambda below.
        val wrongPin = stringResource(R.string.wrong_pin)
        val title = stringResource(R.string.app_locked)
        // Returning the lock column ends AppContent early: nothing below it, including the
        // dialogs, is composed while locked.
        return Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.headlineMedium)
            PinField(pin) { pin = it }
            if (appLockError.value.isNotEmpty()) Text(appLockError.value, color = MaterialTheme.colorScheme.error)
            Button({
                // A wrong PIN keeps the lock and sets the message. A right one clears both. For
                // example, with 1234 stored and 1234 typed, right is true, so the error becomes
                // empty and isAppLocked false.
                val right = viewModel.checkAppLockPin(pin)
                appLockError.value = if (right) "" else wrongPin
                isAppLocked.value = !right
            }) { Label(R.string.unlock) }
            // The biometric button needs both the user's setting and hardware support; only a
            // successful prompt lifts the lock.
            if (state.appLockBiometric && biometricAvailable) {
                Button({ BiometricHelper.authenticate(activity, title) { isAppLocked.value = false } }) { Label(R.string.biometric_unlock) }
            }
        }
    }
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp)) {
        // A failed job's message shows above every screen until the next job clears it.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        when (state.screen) {
            AppScreen.Login -> {
                // rememberSaveable keeps the typed login across configuration changes such as
                // rotation.
                var login by rememberSaveable { mutableStateOf("") }
                OutlinedTextField(login, { login = it }, label = { Label(R.string.login_hint) }, singleLine = true)
                // The button is disabled while a sign-in runs, so a second tap cannot start
                // another passkey request.
                Button({ viewModel.signIn(activity, login) }, enabled = !state.isSubmitting) { Label(R.string.sign_in) }
            }
            AppScreen.Main -> MainScreen(state, viewModel, biometricAvailable, notificationPermissionLauncher, showAbout)
            AppScreen.FriendProfile -> {
                // Requires friendId to name someone in friends; first throws otherwise.
                val friend = state.friends.first { it.id == state.friendId }
                ListScreen(friend.name, NavigateBack(viewModel)::invoke, listOf(stringResource(R.string.login_hint) to friend.id)) {
                    Button({ viewModel.openChat(friend.id, friend.chatId) }) { Label(R.string.open_chat) }
                }
            }
            AppScreen.SecurityCheck -> {
                // Until the overview arrives the list is empty; once it is loaded there are three
                // rows, each a label paired with its count as text, such as Passkeys to "2".
                val rows = state.securityOverview?.run {
                    listOf(R.string.passkeys to passkeys, R.string.sessions to sessions, R.string.trusted_devices to trustedDevices)
                }.orEmpty().map { (label, count) -> stringResource(label) to "$count" }
                ListScreen(stringResource(R.string.security_check), NavigateBack(viewModel)::invoke, rows, viewModel::forceRefreshSecurityOverview) {
                    TextButton(OpenPasskeys(viewModel)::invoke) { Label(R.string.passkeys) }
                }
            }
            AppScreen.LoginHistory, AppScreen.Sessions, AppScreen.TrustedDevices -> {
                val history = state.screen == AppScreen.LoginHistory
                // A failed sign-in is checked before the current-session flag, so an entry that is
                // both shows only the failure mark.
                val marks = listOf(R.string.sign_in_failed, R.string.this_session).map { stringResource(it) }
                val rows = state.entries.map {
                    // Each row pairs the device with its time as yyyy-MM-dd HH:mm, then a space
                    // and the mark; an ok entry that is not current ends in just the space.
                    it.device to "${DateFormat.format("yyyy-MM-dd HH:mm", it.time)} ${if (!it.ok) marks[0] else if (it.current) marks[1] else ""}"
                }
                val title = if (history) R.string.login_history else if (state.screen == AppScreen.Sessions) R.string.sessions else R.string.trusted_devices
                // Only the login history gets a Refresh button; for sessions and trusted devices
                // takeIf yields null, and ListScreen leaves the button out.
                ListScreen(stringResource(title), NavigateBack(viewModel)::invoke, rows, RefreshLoginHistory(viewModel)::invoke.takeIf { history })
            }
            // A passkey without a name shows an empty headline above its id.
            AppScreen.Passkeys -> ListScreen(stringResource(R.string.passkeys), NavigateBack(viewModel)::invoke, state.passkeys.map { it.name.orEmpty() to it.id }) {
                Button({ viewModel.addPasskey(activity) }) { Label(R.string.add_passkey) }
            }
            AppScreen.Help -> ListScreen(stringResource(R.string.help), NavigateBack(viewModel)::invoke, emptyList()) { Label(R.string.help_text) }
        }
    }
    // The chat dialog overlays whatever screen is current and stays up as long as chatId is set.
    if (state.chatId != null) {
        // The draft survives recomposition but is dropped when the dialog closes, and it is
        // cleared right after each send.
        var draft by remember { mutableStateOf("") }
        val friend = state.friends.firstOrNull { it.id == state.friendId }
        // Send is enabled only for a non-blank draft; the view model posts it and replaces
        // messages with the server's list.
        Dialog(friend?.name.orEmpty(), viewModel::closeChat, R.string.send, draft.isNotBlank(), { viewModel.sendMessage(draft); draft = "" }) {
            Column {
                // Messages from the signed-in user carry the user's display name; every other
                // message is attributed to the friend.
                state.messages.forEach { Text("${if (it.from == state.user?.id) state.user?.displayName else friend?.name}: ${it.text}") }
                OutlinedTextField(draft, { draft = it }, label = { Label(R.string.message) })
            }
        }
    }
    // The confirm button switches from Download to Install once updateDownloaded is true; Later
    // dismisses the dialog.
    state.update?.let {
        val downloaded = state.updateDownloaded
        Dialog(stringResource(R.string.update_available, it.versionName), viewModel::dismissUpdate, if (downloaded) R.string.install else R.string.download,
            onConfirm = if (downloaded) activity::installUpdate else viewModel::downloadUpdate, closeLabel = R.string.later)
    }
    state.manualUpdateCheck?.let {
        // checkForUpdate stores a version as update only when it is newer than the installed one,
        // so equal codes mean this check found an update. For example, with 1 installed and 2 on
        // the server, 2 == 2 gives the available message; otherwise the dialog says up to date.
        val newer = it.versionCode == state.update?.versionCode
        Dialog(if (newer) stringResource(R.string.update_available, it.versionName) else stringResource(R.string.up_to_date), viewModel::dismissManualUpdateCheck)
    }
    if (showAbout.value) {
        // The version comes from the installed package; a missing versionName shows as an empty
        // string.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        Dialog(stringResource(R.string.app_name), { showAbout.value = false }, R.string.light_catcher, onConfirm = OpenLightCatcherGame(viewModel)::invoke) {
            Text(stringResource(R.string.version, version))
        }
    }
    if (state.showLightCatcher) {
        // caught and spot reset to zero whenever the game dialog leaves composition.
        var caught by remember { mutableIntStateOf(0) }
        var spot by remember { mutableIntStateOf(0) }
        // Keyed on Unit, the loop starts once when the dialog appears and is cancelled when it
        // leaves, moving the light every 900 ms to one of 16 cells.
        LaunchedEffect(Unit) {
            while (true) {
                delay(900)
                spot = Random.nextInt(16)
            }
        }
        val light = stringResource(R.string.light_catcher)
        // The title shows progress against the fixed goal of 3.
        Dialog(stringResource(R.string.caught, caught, 3), viewModel::dismissLightCatcherGame) {
            Box(Modifier.size(240.dp)) {
                // The cell index maps to a 4 by 4 grid in 60 dp steps inside the 240 dp box; spot
                // 6 gives column 2 and row 1, an offset of 120 dp by 60 dp. Only the click that
                // brings caught to exactly 3 reports a win.
                Box(
                    Modifier.offset((spot % 4 * 60).dp, (spot / 4 * 60).dp).size(48.dp)
                        .background(Color(0xFFFFC107), CircleShape)
                        .semantics { contentDescription = light }
                        .clickable { if (++caught == 3) viewModel.onLightCatcherGameWon() }
                )
            }
        }
    }
}

/**
 * Lists the user's name, friends with unread counts, the settings toggles, the language choice and
 * buttons leading to the other screens.
 */
@Composable
private fun MainScreen(
    state: AppUiState,
    viewModel: AppViewModel,
    biometricAvailable: Boolean,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    showAbout: MutableState<Boolean>
) {
    // pinDialog opens when app lock is switched on before any PIN is stored.
    var pinDialog by remember { mutableStateOf(false) }
    // This runs each time MainScreen enters composition, so coming back from any other screen
    // reloads the friends list.
    LaunchedEffect(Unit) { viewModel.refreshSocialData() }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        Text(state.user?.displayName.orEmpty(), style = MaterialTheme.typography.headlineMedium)
        if (state.lightCatcherWon) Label(R.string.light_catcher_won)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.friends), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            TextButton(viewModel::refreshSocialData) { Label(R.string.refresh) }
        }
        state.friends.forEach {
            // A friend with unread messages shows the count after the name, such as "Name (1)";
            // tapping opens the profile.
            Text(it.name + if (it.unread > 0) " (${it.unread})" else "", Modifier.clickable { viewModel.openFriendProfile(it.id) }.padding(8.dp))
        }
        // From Android 13 on, turning notifications on only requests POST_NOTIFICATIONS here and
        // leaves the setting unchanged. Turning them off, or turning them on in older versions,
        // stores the choice directly.
        Setting(R.string.notifications, state.notificationsEnabled) { on ->
            if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            else viewModel.setNotificationsEnabled(on)
        }
        // Turning the lock on without a stored PIN opens the PIN dialog instead, and its Save
        // enables the lock; otherwise the choice is stored directly.
        Setting(R.string.app_lock, state.appLockEnabled) { on ->
            if (on && !state.appLockPinSet) pinDialog = true else viewModel.setAppLockEnabled(on)
        }
        // The biometric toggle appears only when the device can authenticate.
        if (biometricAvailable) Setting(R.string.biometric_unlock, state.appLockBiometric, viewModel::setAppLockBiometric)
        val setLocale = SetLocale(viewModel)::invoke
        // The empty tag means the system language; a row is selected when state.locale equals its
        // tag.
        listOf("" to R.string.language_system, "en" to R.string.language_english, "de" to R.string.language_german).forEach { (tag, label) ->
            Row(Modifier.selectable(state.locale == tag) { setLocale(tag) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(state.locale == tag, null)
                Label(label)
            }
        }
        // Each pair gives a TextButton its label and action; About only flips the shared showAbout
        // state that AppContent reads.
        listOf(
            R.string.security_check to viewModel::openSecurityCheck,
            R.string.login_history to viewModel::openLoginHistory,
            R.string.sessions to viewModel::openSessions,
            R.string.trusted_devices to viewModel::openTrustedDevices,
            R.string.passkeys to viewModel::openPasskeys,
            R.string.help to OpenHelp(viewModel)::invoke,
            R.string.check_updates to { viewModel.checkForUpdate() },
            R.string.about to { showAbout.value = true }
        ).forEach { (label, action) -> TextButton(action) { Label(label) } }
    }
    if (pinDialog) {
        var pin by remember { mutableStateOf("") }
        // Save needs at least four digits. It stores the PIN, sets biometric unlock to whether the
        // device supports it, and enables the lock.
        Dialog(stringResource(R.string.set_pin), { pinDialog = false }, R.string.save, pin.length >= 4, { viewModel.setupAppLockPin(pin, biometricAvailable); pinDialog = false }) {
            PinField(pin) { pin = it }
        }
    }
}

@Composable
private fun Label(id: Int) = Text(stringResource(id))

/**
 * Wraps AlertDialog. onClose serves both outside taps and the close button. The confirm button is
 * drawn only when confirm is given, and it stays disabled while enabled is false.
 */
@Composable
private fun Dialog(
    title: String,
    onClose: () -> Unit,
    confirm: Int? = null,
    enabled: Boolean = true,
    onConfirm: () -> Unit = {},
    closeLabel: Int = R.string.close,
    content: @Composable () -> Unit = {}
) = AlertDialog(
    onClose,
    confirmButton = { if (confirm != null) TextButton(onConfirm, enabled = enabled) { Label(confirm) } },
    dismissButton = { TextButton(onClose) { Label(closeLabel) } },
    title = { Text(title) },
    text = content
)

/**
 * The whole row is the toggle target. The Switch has no handler of its own, so a tap anywhere
 * calls onChange once with the flipped value.
 */
@Composable
private fun Setting(label: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(label), Modifier.weight(1f))
        Switch(checked, null)
    }
}

/**
 * Draws a header with Back, the title and an optional Refresh, then extra, then the rows lazily as
 * headline and supporting text; a null onRefresh leaves Refresh out.
 */
@Composable
private fun ListScreen(title: String, onBack: () -> Unit, rows: List<Pair<String, String>>, onRefresh: (() -> Unit)? = null, extra: @Composable () -> Unit = {}) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onBack) { Label(R.string.back) }
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        if (onRefresh != null) TextButton(onRefresh) { Label(R.string.refresh) }
    }
    extra()
    LazyColumn {
        items(rows) { (headline, detail) -> ListItem(headlineContent = { Text(headline) }, supportingContent = { Text(detail) }) }
    }
}

/**
 * Every edit drops non-digits, so pasting 12a3 yields 123; the text is masked and a numeric
 * password keyboard is requested.
 */
@Composable
private fun PinField(pin: String, onChange: (String) -> Unit) = OutlinedTextField(
    pin, { onChange(it.filter(Char::isDigit)) },
    label = { Label(R.string.pin) },
    visualTransformation = PasswordVisualTransformation(),
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    singleLine = true
)

/** The sign-in screen means the lock prompt is due again for the next user; returns the new unlockPrompted. */
fun OnScreenChanged(state: AppUiState, unlockPrompted: Boolean): Boolean =
    unlockPrompted && state.screen != AppScreen.Login

/** Once a submit has ended on Main with a user and the lock off, points to the lock setting; returns the new unlockPrompted. */
fun OnUserChanged(context: Context, unlockPrompted: Boolean, state: AppUiState): Boolean {
    // The flag is returned unchanged unless this is the first settled state on Main with a
    // signed-in user and the lock off. For example, while sign-in is running isSubmitting is still
    // true, so no toast appears yet.
    if (unlockPrompted || state.isSubmitting || state.screen != AppScreen.Main || state.user == null || state.appLockEnabled) {
        return unlockPrompted
    }
    Toast.makeText(context, context.getString(R.string.app_lock_prompt), Toast.LENGTH_LONG).show()
    // Returning true keeps the hint from showing again until OnScreenChanged resets the flag on
    // the sign-in screen.
    return true
}
