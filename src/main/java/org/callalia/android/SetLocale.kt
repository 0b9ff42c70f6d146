/*
 * Wraps a receiver as a one-argument function that casts it to AppViewModel and passes the given
 * tag string to setLocale.
 */
package org.callalia.android

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import org.callalia.android.ui.AppViewModel

internal class SetLocale(receiver: Any) : FunctionReferenceImpl(1, receiver, AppViewModel::class.java, "setLocale", "setLocale(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(tag: String) {
        (this.receiver as AppViewModel).setLocale(tag)
    }
}
