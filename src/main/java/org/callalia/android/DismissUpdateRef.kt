/*
 * Turns an AppViewModel into a zero-argument callback that calls dismissUpdate; each invocation
 * goes straight to the bound view model.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class DismissUpdateRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "dismissUpdate", "dismissUpdate()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.dismissUpdate()
    }
}
