/*
 * Turns an AppViewModel into a zero-argument callback that calls openPasskeys; each invocation
 * goes straight to the bound view model.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class OpenPasskeysRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "openPasskeys", "openPasskeys()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.openPasskeys()
    }
}
