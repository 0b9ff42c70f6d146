/*
 * Holds the values the activity's screen needs and renders them: Content draws a full-size Surface
 * in the theme background color and hands every captured value unchanged to AppContent. The lock
 * flag, About visibility and lock error are MutableState objects shared with whoever built this
 * class, so a write through any of them is seen by every holder of the same object.
 */
package org.callalia.android

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import org.callalia.android.ui.AppUiState

internal class MainContent(
    private val biometricAvailable: Boolean,
    private val activity: MainActivity,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val isAppLocked: MutableState<Boolean>,
    private val uiState: State<AppUiState>,
    private val showAbout: MutableState<Boolean>,
    private val appLockError: MutableState<String>
) {
    @Composable
    fun Content() {
        // The Surface fills all available space and paints MaterialTheme's background color, so
        // whatever AppContent draws sits on that background.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            // Each argument is passed through as received, with coroutineScope renamed to scope.
            AppContent(
                biometricAvailable = biometricAvailable,
                activity = activity,
                notificationPermissionLauncher = notificationPermissionLauncher,
                context = context,
                scope = coroutineScope,
                isAppLocked = isAppLocked,
                uiState = uiState,
                showAbout = showAbout,
                appLockError = appLockError
            )
        }
    }
}
