package com.example.mmtv

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkManager
import com.example.mmtv.ui.MediaViewModel
import com.example.mmtv.api.ApiClient
import com.example.mmtv.api.SessionManager
import com.example.mmtv.database.MediaDatabase
import com.example.mmtv.stubs.StubServers

/** Shared by the tests that run MainActivity against the stub servers. */
object AppTestSupport {
    val stubs by lazy { StubServers() }
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** A fresh start: no saved login, the app's database singleton dropped, outside URLs at the stub. */
    fun reset() {
        // The sync scheduled by an earlier test must not reopen the database for this one.
        if (WorkManager.isInitialized()) WorkManager.getInstance(context).cancelAllWork().result.get()
        MediaDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ApiClient.outsideBaseUrl = stubs.url
    }

    /** The running MainActivity's view model. */
    fun ActivityScenario<MainActivity>.viewModel(): MediaViewModel {
        var model: MediaViewModel? = null
        onActivity { model = it.sharedViewModel }
        return model!!
    }

    /** Leaves touch mode, as the remote's keys do, so the buttons can take focus. */
    fun ActivityScenario<MainActivity>.useRemote() = onActivity {
        val root = ReflectionHelpers.callInstanceMethod<Any>(it.window.decorView, "getViewRootImpl")
        ReflectionHelpers.callInstanceMethod<Any>(root, "ensureTouchModeLocally", ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, false))
    }

    /** Presses each of [keyCodes] on the remote: down and up through the activity's window, a remote's pause after each. */
    fun ActivityScenario<MainActivity>.press(rule: ComposeTestRule, vararg keyCodes: Int) = keyCodes.forEach { code ->
        onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)) }
        rule.pass(600)
    }

    /** Lets [ms] of the app's time pass: the delays in its effects (Compose's clock) and on the main looper. */
    fun ComposeTestRule.pass(ms: Long) {
        mainClock.advanceTimeBy(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        waitForIdle()
    }

    fun saveLogin(host: String = stubs.url) =
        SessionManager(context).saveLogin(host, stubs.data.account.username, stubs.data.account.password)

    /** Waits for [condition], letting the (paused) system clock run so delayed main-thread work happens too. */
    fun ComposeTestRule.waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) = waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 20_000) {
        try {
            waitFor(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("\"$text\" never showed in " + onAllNodes(isRoot()).printToString(3), e)
        }
    }
}
