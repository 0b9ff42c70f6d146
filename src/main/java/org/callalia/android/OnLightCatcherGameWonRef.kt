/*
 * Binds an AppViewModel into a zero-argument function that forwards to onLightCatcherGameWon;
 * arity 0 and descriptor ()V in the reference data describe that call.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class OnLightCatcherGameWonRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "onLightCatcherGameWon", "onLightCatcherGameWon()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.onLightCatcherGameWon()
    }
}
