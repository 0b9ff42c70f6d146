/*
 * Turns an AppViewModel into a zero-argument callback that calls openSessions; each invocation
 * goes straight to the bound view model.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class OpenSessionsRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "openSessions", "openSessions()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.openSessions()
    }
}
