/*
 * Runs the app's single Compose screen and connects activity lifecycle events to AppViewModel.
 * onCreate collects the view model's UI state and keeps local flags for app lock, unlock
 * prompting, lock errors and the about dialog, then passes them with that state to MainContent
 * under the state's locale. A lifecycle observer raises the lock flag when the app returns from
 * the background on the main screen with app lock enabled. onResume asks the view model to refresh
 * the session, and installUpdate moves an APK update through downloading, install permission and
 * installing.
 */
package org.callalia.android

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import org.callalia.android.i18n.AppLocaleProvider
import org.callalia.android.security.BiometricHelper
import org.callalia.android.update.ApkInstaller

class MainActivity : AppCompatActivity() {
    /**
     * Built through viewModels with a factory from DefaultViewModelFactoryProvider, so the same
     * instance is kept across configuration changes.
     */
    private val viewModel: org.callalia.android.ui.AppViewModel by viewModels(factoryProducer = DefaultViewModelFactoryProvider(this)::invoke)

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        viewModel.refreshSessionOnResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // The State object itself is handed to MainContent, while the delegated state below
            // reads its current value so this block recomposes on each change.
            val uiState = viewModel.uiState.collectAsState()
            val state by uiState
            val context = androidx.compose.ui.platform.LocalContext.current
            // Plain remember, so this resets on configuration change; the two LaunchedEffects
            // below overwrite it with whatever their helpers return.
            var unlockPrompted by remember { mutableStateOf(false) }
            // Saveable so a pending lock survives recreation; lockRequired writes through this
            // same State object that MainContent receives, so both sides see each other's changes.
            val isAppLocked = rememberSaveable { mutableStateOf(false) }
            var lockRequired by isAppLocked
            // Set by ON_STOP, read and cleared by ON_START, so a start that follows no stop on the
            // main screen never demands an unlock.
            var stoppedInMain by remember { mutableStateOf(false) }
            val appLockError = remember { mutableStateOf("") }
            val showAbout = remember { mutableStateOf(false) }
            val lifecycleOwner = androidx.compose.ui.platform.LocalLifecycleOwner.current
            val coroutineScope = rememberCoroutineScope()
            // Checked once and remembered, so an enrollment made while this composition lives is
            // not picked up.
            val biometricAvailable = remember { BiometricHelper.isAvailable(this@MainActivity) }

            // Require an unlock when the app comes back from the background on the main screen.
            DisposableEffect(lifecycleOwner, state.appLockEnabled, state.screen) {
                // The lambda reads state as it was when the effect started; keying on
                // appLockEnabled and screen restarts the effect so a fresh observer sees their
                // current values.
                val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
                    when (event) {
                        androidx.lifecycle.Lifecycle.Event.ON_STOP -> {
                            if (state.screen == org.callalia.android.ui.AppScreen.Main && state.appLockEnabled) {
                                stoppedInMain = true
                            }
                        }
                        androidx.lifecycle.Lifecycle.Event.ON_START -> {
                            // Example: the app is stopped on Main with app lock on, so
                            // stoppedInMain becomes true, and the next ON_START sets lockRequired.
                            // If the screen has left Main by then, no lock is set.
                            if (stoppedInMain && state.screen == org.callalia.android.ui.AppScreen.Main && state.appLockEnabled) {
                                lockRequired = true
                            }
                            // Cleared on every start, so a later start with no stop in between
                            // does not lock again.
                            stoppedInMain = false
                        }
                        else -> Unit
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                LifecycleObserverDisposable(lifecycleOwner, observer)
            }

            // The permission result goes straight to the view model, so a denial turns
            // notifications off.
            val notificationLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { granted -> viewModel.setNotificationsEnabled(granted) }

            LaunchedEffect(state.screen) {
                // Runs again on each screen change and stores the flag that OnScreenChanged
                // returns.
                unlockPrompted = OnScreenChanged(state, unlockPrompted)
            }

            LaunchedEffect(state.screen, state.user, state.isSubmitting) {
                // Also runs again when the user or the submitting flag changes, not only when the
                // screen changes.
                unlockPrompted = OnUserChanged(context, unlockPrompted, state)
            }

            // Wrapping MainContent applies state.locale to everything inside it.
            AppLocaleProvider(locale = state.locale) {
                MainContent(
                    biometricAvailable = biometricAvailable,
                    activity = this@MainActivity,
                    notificationPermissionLauncher = notificationLauncher,
                    context = context,
                    coroutineScope = coroutineScope,
                    isAppLocked = isAppLocked,
                    uiState = uiState,
                    showAbout = showAbout,
                    appLockError = appLockError
                ).Content()
            }
        }
    }

    fun installUpdate() {
        val file = viewModel.downloadedApkFile()
        // With nothing downloaded, this call only starts the download; installing takes a later
        // call once downloadedApkFile returns a file.
        if (file == null) {
            viewModel.downloadUpdate()
            return
        }

        // Without install permission, the user sees a toast and is sent to settings, and nothing
        // is installed on this call.
        if (!ApkInstaller.canInstall(this)) {
            Toast.makeText(this, getString(R.string.update_error_permission), Toast.LENGTH_LONG).show()
            ApkInstaller.openInstallPermissionSettings(this)
            return
        }

        ApkInstaller.install(this, file)
    }
}
