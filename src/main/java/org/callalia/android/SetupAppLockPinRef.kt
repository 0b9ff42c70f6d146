/*
 * Binds an AppViewModel into a two-argument function that passes pin and then useBiometric to
 * setupAppLockPin; the descriptor lists a String followed by a boolean, in that order.
 */
package org.callalia.android

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class SetupAppLockPinRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(2, viewModel, AppViewModel::class.java, "setupAppLockPin", "setupAppLockPin(Ljava/lang/String;Z)V", 0),
    Function2<String, Boolean, Any?> {
    override fun invoke(pin: String, useBiometric: Boolean) {
        viewModel.setupAppLockPin(pin, useBiometric)
    }
}
