/*
 * Binds an AppViewModel into a one-argument function that passes the given text to sendMessage
 * unchanged; arity 1 and descriptor (Ljava/lang/String;)V match that call.
 */
package org.callalia.android

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class SendMessageRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "sendMessage", "sendMessage(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(text: String) {
        viewModel.sendMessage(text)
    }
}
