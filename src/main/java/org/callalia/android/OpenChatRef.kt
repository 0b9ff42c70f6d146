/*
 * Binds an AppViewModel into a two-argument function taking userId then chatId, in that order, and
 * forwards both to openChat; the descriptor lists two String parameters and a void result.
 */
package org.callalia.android

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class OpenChatRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(2, viewModel, AppViewModel::class.java, "openChat", "openChat(Ljava/lang/String;Ljava/lang/String;)V", 0),
    Function2<String, String, Any?> {
    override fun invoke(userId: String, chatId: String) {
        viewModel.openChat(userId, chatId)
    }
}
