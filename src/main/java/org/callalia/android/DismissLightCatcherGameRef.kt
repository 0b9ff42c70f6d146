/*
 * Adapts an AppViewModel to a zero-argument function that forwards to dismissLightCatcherGame;
 * arity 0 and descriptor ()V in the reference data match that call.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class DismissLightCatcherGameRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "dismissLightCatcherGame", "dismissLightCatcherGame()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.dismissLightCatcherGame()
    }
}
