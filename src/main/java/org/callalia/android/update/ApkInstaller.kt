/*
 * Installs an update in place. canInstall and openInstallPermissionSettings cover this app's
 * permission to install packages. install streams the file into a full-install PackageInstaller
 * session and commits it, and the result comes back through a PendingIntent aimed at the calling
 * context's own class.
 */
package org.callalia.android.update

import android.app.PendingIntent
import android.content.*
import android.content.pm.PackageInstaller
import android.net.Uri
import android.provider.Settings
import java.io.File

/** Installs a downloaded APK through a PackageInstaller session. */
object ApkInstaller {
    fun canInstall(context: Context) = context.packageManager.canRequestPackageInstalls()

    fun openInstallPermissionSettings(context: Context) = context.startActivity(
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
    )

    fun install(context: Context, file: File) {
        val installer = context.packageManager.packageInstaller
        val id = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        installer.openSession(id).use { session ->
            session.openWrite(file.name, 0, file.length()).use { out ->
                file.inputStream().use { it.copyTo(out) }
                // fsync flushes the written bytes to disk before the session is committed.
                session.fsync(out)
            }
            // The session id doubles as the request code; the intent is mutable so the installer
            // can add its status extras.
            session.commit(PendingIntent.getActivity(context, id, Intent(context, context.javaClass), PendingIntent.FLAG_MUTABLE).intentSender)
        }
    }
}
