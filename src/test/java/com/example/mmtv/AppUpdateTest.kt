/*
 * Robolectric tests of the app's update check on a TV-sized landscape screen. Each test sets the
 * saved update URL and whether the package manager lets the app request installs, then launches
 * MainActivity and waits for the login screen before it checks the update dialogs. The cases are a
 * missing install permission, a download that fails, and an APK handed to the package installer.
 * In the last case the installer's answers are sent back to the activity as new intents.
 */
package com.example.mmtv

import androidx.test.platform.app.InstrumentationRegistry
import android.content.pm.PackageInstaller
import android.content.Intent
import android.app.Application
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.mmtv.AppTestSupport.stubs
import com.example.mmtv.AppTestSupport.waitFor
import com.example.mmtv.AppTestSupport.waitForText
import com.example.mmtv.api.SessionManager
import com.example.mmtv.stubs.StubServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class AppUpdateTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Nullable so that close() has nothing to do when a test fails before start launched an
     * activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Runs before each launch, so a login or database left by an earlier test does not change
     * which screen start waits for.
     */
    @Before
    fun reset() = AppTestSupport.reset()

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * The update URL and the install permission are set before the launch because the tests expect
     * the check to run with no further action. Waiting for "LOGGA IN" ensures the activity has
     * composed before any assertion.
     */
    private fun start(updateUrl: String, installsAllowed: Boolean) {
        SessionManager(AppTestSupport.context).updateUrl = updateUrl
        shadowOf(AppTestSupport.context.packageManager).setCanRequestPackageInstalls(installsAllowed)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("LOGGA IN")
    }

    @Test
    fun aNewerVersionAsksForInstallPermissionWhenItIsMissing() {
        // The stub's update.json offers a newer version, and installs are not allowed, so the
        // permission prompt is expected.
        start("${stubs.url}/update.json", installsAllowed = false)
        rule.waitForText("TILLÅT APPUPPDATERING")
        // The button is expected both to start the system screen for unknown app sources and to
        // close the prompt.
        rule.onNodeWithText("ÖPPNA INSTÄLLNINGAR").performClick()
        scenario!!.onActivity {
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(it).nextStartedActivity.action)
        }
        rule.onNodeWithText("TILLÅT APPUPPDATERING").assertDoesNotExist()
    }

    @Test
    fun aDownloadThatFailsSaysSo() {
        // Writes its own update manifest into the cache dir and passes it as a file: URI, so no
        // server serves the manifest. The test expects the download of the apkUrl it names to
        // fail.
        val file = File(AppTestSupport.context.cacheDir, "update.json")
        file.writeText("""{"versionCode": 5, "apkUrl": "${stubs.url}/update/mmtv-5.apk"}""")
        start(file.toURI().toString(), installsAllowed = true)
        rule.waitForText("UPPDATERING MISSLYCKADES")
        // OK is expected to dismiss the failure message.
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("UPPDATERING MISSLYCKADES").assertDoesNotExist()
    }

    @Test
    fun aNewerVersionIsHandedToTheInstallerAndNoneShowsNothing() {
        // Installs are allowed, so the APK is downloaded and committed. The wait ends when the
        // installer's status intent, which targets MainActivity, is queued as a started activity.
        start("${stubs.url}/update.json", installsAllowed = true)
        // The downloaded APK is committed to an installer session, whose status intent reopens the app.
        rule.waitFor { shadowOf(AppTestSupport.context as Application).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        // The download is kept as update.apk in the cache dir, so a non-empty file there shows the
        // APK was fetched.
        assertTrue(File(AppTestSupport.context.cacheDir, "update.apk").length() > 0)
        // The installer's answer reaches the running app: the confirmation it asks for is started,
        // and a failure is shown.
        val status = shadowOf(AppTestSupport.context as Application).nextStartedActivity
        // Stands for the confirmation screen the installer asks the app to open. Only its action
        // is compared later.
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        scenario!!.onActivity {
            val instrumentation = InstrumentationRegistry.getInstrumentation()
            // Copies the status intent and adds the pending-user-action status and the
            // confirmation intent. The app is expected to start that inner intent.
            val pending = Intent(status).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm)
            instrumentation.callActivityOnNewIntent(it, pending)
            assertEquals(confirm.action, shadowOf(it).nextStartedActivity.action)
            // A second answer on the same intent, this time a failure, is expected to show the
            // failure message.
            instrumentation.callActivityOnNewIntent(it, Intent(status).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE))
        }
        rule.waitForText("UPPDATERING MISSLYCKADES")
        // Closed before the second launch so only one MainActivity runs. The After hook then
        // closes the one start creates next.
        scenario!!.close()

        // A second stub whose update has versionCode 1. With installs disallowed, a prompt would
        // appear if this counted as newer, so its absence shows it is ignored. use stops the
        // server afterwards.
        StubServers(stubs.data.copy(update = stubs.data.update.copy(versionCode = 1))).use { same ->
            start("${same.url}/update.json", installsAllowed = false)
            // Lets the launch settle first. Without this wait, the absence check could pass before
            // any prompt had a chance to appear.
            rule.waitForIdle()
            rule.onNodeWithText("TILLÅT APPUPPDATERING").assertDoesNotExist()
        }
    }
}
