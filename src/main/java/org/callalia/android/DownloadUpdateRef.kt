/*
 * Wraps an AppViewModel as a zero-argument callback forwarding to downloadUpdate; the reference
 * data records arity 0, that receiver and descriptor ()V.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import org.callalia.android.ui.AppViewModel

private class DownloadUpdateRef(private val viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "downloadUpdate", "downloadUpdate()V", 0),
    Function0<Any?> {
    override fun invoke() {
        viewModel.downloadUpdate()
    }
}
