/*
 * Wraps an AppViewModel as a zero-argument callback forwarding to refreshSocialData; the reference
 * data records arity 0 and descriptor ()V.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class RefreshSocialDataRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "refreshSocialData", "refreshSocialData()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.refreshSocialData()
    }
}
