/*
 * Wraps the platform biometric APIs: isAvailable checks for weak-class biometrics, and
 * authenticate shows a prompt whose only effect is calling onSuccess after a successful match.
 */
package org.callalia.android.security

import android.app.Activity
import android.content.Context
import android.hardware.biometrics.*
import android.os.CancellationSignal

/** Biometrics through the framework's BiometricManager and BiometricPrompt. */
object BiometricHelper {
    /**
     * A missing BiometricManager, or any status other than success, counts as unavailable.
     */
    fun isAvailable(context: Context) =
        context.getSystemService(BiometricManager::class.java)
            ?.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS

    fun authenticate(activity: Activity, title: String, onSuccess: () -> Unit) {
        BiometricPrompt.Builder(activity).setTitle(title)
            .setNegativeButton(activity.getString(android.R.string.cancel), activity.mainExecutor) { _, _ -> }
            .build()
            .authenticate(CancellationSignal(), activity.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
                // Errors and failed attempts keep the default no-op handlers; the callback runs on
                // the main executor, so onSuccess may change UI state.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
            })
    }
}
