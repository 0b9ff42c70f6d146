/*
 * Wraps a receiver as a zero-argument function that casts it to AppViewModel and calls
 * navigateBack; any other receiver fails the cast.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

import org.callalia.android.ui.AppViewModel

internal class NavigateBack(receiver: Any) : FunctionReferenceImpl(0, receiver, AppViewModel::class.java, "navigateBack", "navigateBack()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as AppViewModel).navigateBack()
    }
}
