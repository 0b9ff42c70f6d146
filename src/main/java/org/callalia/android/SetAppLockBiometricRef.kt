/*
 * Binds an AppViewModel into a one-argument function that passes a Boolean to setAppLockBiometric;
 * descriptor (Z)V records that single boolean parameter and the void result.
 */
package org.callalia.android

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class SetAppLockBiometricRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "setAppLockBiometric", "setAppLockBiometric(Z)V", 0),
    Function1<Boolean, Any?> {
    override fun invoke(enabled: Boolean) {
        viewModel.setAppLockBiometric(enabled)
    }
}
