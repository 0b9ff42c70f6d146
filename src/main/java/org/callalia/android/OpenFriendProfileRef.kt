/*
 * Binds an AppViewModel into a one-argument function that passes its userId String to
 * openFriendProfile; arity 1 and a single String parameter in the descriptor match that call.
 */
package org.callalia.android

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class OpenFriendProfileRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(1, viewModel, AppViewModel::class.java, "openFriendProfile", "openFriendProfile(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(userId: String) {
        viewModel.openFriendProfile(userId)
    }
}
