package com.example.mmtv

import android.content.Context
import android.os.Looper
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
