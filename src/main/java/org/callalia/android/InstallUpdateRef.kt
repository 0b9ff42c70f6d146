/*
 * Binds a MainActivity, not the view model, into a zero-argument callback that calls the
 * activity's installUpdate.
 */
package org.callalia.android

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class InstallUpdateRef(private val activity: MainActivity) :
    FunctionReferenceImpl(0, activity, MainActivity::class.java, "installUpdate", "installUpdate()V", 0),
    Function0<Any?> {
    override fun invoke() {
        activity.installUpdate()
    }
}
