/*
 * Binds an AppViewModel into a zero-argument function that forwards to dismissManualUpdateCheck,
 * so the action can be handed around as a plain callback.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class DismissManualUpdateCheckRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "dismissManualUpdateCheck", "dismissManualUpdateCheck()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.dismissManualUpdateCheck()
    }
}
