/*
 * Wraps one AppViewModel as a zero-argument function that calls its closeChat; the reference data
 * names that method with descriptor ()V.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class CloseChatRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "closeChat", "closeChat()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.closeChat()
    }
}
