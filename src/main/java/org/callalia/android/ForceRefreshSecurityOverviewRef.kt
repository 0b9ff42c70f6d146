/*
 * Exposes AppViewModel.forceRefreshSecurityOverview as a zero-argument function bound to one view
 * model; the call returns Unit, which fits the Any? result of Function0<Any?>.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class ForceRefreshSecurityOverviewRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "forceRefreshSecurityOverview", "forceRefreshSecurityOverview()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.forceRefreshSecurityOverview()
    }
}
