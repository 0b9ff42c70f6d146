/*
 * Robolectric UI tests that start MainActivity against a local CallaliaServer and drive the app
 * through its Compose semantics tree. The server rule runs before the Compose rule, so the server
 * is listening when the activity launches. That rule also resets process-wide cookie and view
 * model factory state between tests. The helpers wait for text, click with scrolling, restart with
 * fresh cookies and push the activity through stop and resume.
 */
package org.callalia.android

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.Settings
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.net.*
import org.callalia.android.data.api.*
import org.callalia.stubs.CallaliaServer
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule(order = 0) val server = object : ExternalResource() {
        override fun before() {
            // Clearing the handler lets CallaliaApi install a fresh CookieManager, so no session
            // cookie carries over from a previous test.
            CookieHandler.setDefault(null)
            // Each test has a new Application, but the view model factory keeps the first one it saw.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            // The stub listens on the port of the configured server URL, so the app's requests
            // reach it.
            CallaliaServer.start(URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).port)
        }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    // The server-side account, whose passkeys and flags the tests edit and check directly.
    private val alice get() = CallaliaServer.accounts.getValue("alice")

    // Waits up to 10 s for any node with the text, since network jobs finish asynchronously.
    private fun waitForText(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // Scrolls first where possible; runCatching ignores nodes outside a scrollable container.
    private fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()

    private fun signIn(login: String = "alice", expected: String = "Bob Stone (1)") {
        waitForText("Sign in with a passkey")
        compose.onNodeWithText("Login").performTextInput(login)
        click("Sign in with a passkey")
        waitForText(expected)
    }

    private fun restart() {
        // A new CookieManager drops the session, so the recreated activity needs another sign-in.
        CookieHandler.setDefault(CookieManager())
        compose.activityRule.scenario.recreate()
    }

    // Moving to CREATED and back to RESUMED is how the tests simulate leaving the app and
    // returning.
    private fun backgroundAndBack() = compose.activityRule.scenario.run {
        moveToState(Lifecycle.State.CREATED)
        moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
    }

    private fun enterPin(pin: String, button: String) = compose.run {
        onNodeWithText("PIN").performTextClearance()
        onNodeWithText("PIN").performTextInput(pin)
        click(button)
    }

    @Test
    fun startShowsSignIn() {
        waitForText("Sign in with a passkey")
        // Saves a screenshot of the start screen under target.
        val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun signInReachesMainAndARefusedOneShowsTheError() = compose.run {
        // An unknown login shows the server's error; the field is cleared before the real sign-in.
        signIn("nobody", "Unknown account: nobody")
        onNodeWithText("Login").performTextClearance()
        signIn(expected = "Alice Liddell")
    }

    @Test
    fun chatAndNotifications() = compose.run {
        val notifications = shadowOf(activity.application.getSystemService(NotificationManager::class.java))
        signIn()
        click("Bob Stone (1)")
        click("Open chat")
        waitForText("Bob Stone: Hi Alice, are you there?")
        onNodeWithText("Send").assertIsNotEnabled()
        onNodeWithText("Message").performTextInput("Hello Bob")
        click("Send")
        waitForText("Alice Liddell: Hello Bob")
        click("Close")
        onNodeWithText("Message").assertDoesNotExist()
        click("Back")
        click("Notifications")
        val request = shadowOf(activity).lastRequestedPermission
        // A denied permission request leaves the switch off.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        onNodeWithText("Notifications").assertIsOff()
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        click("Notifications")
        onNodeWithText("Notifications").assertIsOn()
        // The message is added on the server; there is still no notification because the earlier
        // refresh ran with notifications off.
        CallaliaServer.chats.getValue("alice-bob") += MessageDto("bob", "Still there?")
        assertEquals(0, notifications.allNotifications.size)
        click("Refresh")
        // Refresh now finds unread messages while notifications are on, and exactly one
        // notification is posted.
        waitUntil(10_000) { waitForIdle(); notifications.allNotifications.size == 1 }
    }

    @Test
    fun securityScreensShowWhatTheServerRecorded() = compose.run {
        signIn()
        click("Security check")
        waitForText("Trusted devices")
        alice.passkeys += PasskeyRegisterData("key-2")
        click("Back")
        click("Security check")
        // The pause gives any fetch time to land; reopening reuses the cached overview, so 2
        // appears only after Refresh.
        Thread.sleep(1000)
        onAllNodesWithText("2").assertCountEquals(0)
        click("Refresh")
        waitForText("2")
        // Index 0 is the button above the list, since the list also has a Passkeys row.
        onAllNodesWithText("Passkeys")[0].performClick()
        click("Add a passkey")
        // The new passkey is named after the device, which Robolectric reports as robolectric
        // robolectric.
        waitForText("robolectric robolectric")
        // Only the new passkey is kept on the account, and after the restart the test signs in
        // again.
        alice.passkeys.retainAll { it.name == "robolectric robolectric" }
        click("Back")
        restart()
        signIn()
        click("Login history")
        // Two history rows from this device are expected.
        waitUntil(10_000) { onAllNodesWithText("robolectric robolectric").fetchSemanticsNodes().size == 2 }
        click("Back")
        waitForText("Friends")
    }

    @Test
    fun lockRisesOnReturnOnlyWhenOnAndOpensByPinOrBiometrics() = compose.run {
        signIn()
        // With the lock off, returning leaves the app open.
        backgroundAndBack()
        onNodeWithText("Callalia is locked").assertDoesNotExist()
        click("App lock")
        enterPin("1234", "Save")
        backgroundAndBack()
        // A wrong PIN keeps the lock and shows the message; the right one opens it.
        enterPin("9999", "Unlock")
        onNodeWithText("Wrong PIN").assertExists()
        enterPin("1234", "Unlock")
        waitForText("Friends")
        backgroundAndBack()
        click("Unlock with biometrics")
        // The shadow completes the pending prompt as a successful match.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitForText("Friends")
        click("Bob Stone (1)")
        // Moving between screens must not raise the lock.
        click("Back")
        onNodeWithText("Callalia is locked").assertDoesNotExist()
    }

    @Test
    fun updateCheckDownloadAndInstall() = compose.run {
        // The server offers version code 2.
        CallaliaServer.latest = VersionDto(2, "1.1")
        signIn()
        waitForText("Version 1.1 is available")
        click("Download")
        waitForText("Install")
        click("Install")
        // Without install permission, Install shows a toast and opens the unknown-sources
        // settings.
        assertEquals(activity.getString(R.string.update_error_permission), ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        click("Install")
        val installer = activity.packageManager.packageInstaller
        // Exactly one session must exist, and it is marked successful; the saved file must match
        // the served APK byte for byte.
        shadowOf(installer).setSessionSucceeds(installer.allSessions.single().sessionId)
        assertArrayEquals(File("stubs/update.apk").readBytes(), File(activity.filesDir, "update.apk").readBytes())
        click("Later")
        // Lowering the server's version makes the manual check report up to date.
        CallaliaServer.latest = VersionDto(1, "1.0")
        click("Check for updates")
        waitForText("Callalia is up to date")
    }

    @Test
    fun winningTheGameSetsTheFlagOnce() = compose.run {
        signIn()
        // The second round runs after the flag is set, so its win must only close the dialog.
        repeat(2) {
            click("About")
            click("Light catcher")
            // Clicks find the light by content description, so its moving position does not
            // matter.
            repeat(3) { onNodeWithContentDescription("Light catcher").performClick() }
            waitForText("Light catcher: won")
            onNodeWithContentDescription("Light catcher").assertDoesNotExist()
            click("Close")
        }
        assertTrue(alice.lightCatcher)
    }

    @Test
    fun germanSurvivesARestart() = compose.run {
        signIn()
        click("Deutsch")
        waitForText("Freunde")
        // Closing the activity and launching a new one shows whether the German choice survives a
        // restart.
        activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java)
        waitForText("Freunde")
    }
}
