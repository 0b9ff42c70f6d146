/*
 * Binds an AppViewModel into a zero-argument callback that calls refreshSecurityOverview, the
 * non-forced counterpart of the callback in ForceRefreshSecurityOverviewRef.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class RefreshSecurityOverviewRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "refreshSecurityOverview", "refreshSecurityOverview()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.refreshSecurityOverview()
    }
}
