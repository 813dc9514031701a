/*
 * Robolectric tests of MainActivity as a whole, against the stub servers. They cover login with a
 * good password, a wrong one, empty fields and an unreachable host; restoring after process death;
 * starting from a saved login with the scheduled sync and its manifest entries; running
 * DataSyncWorker directly; and retrying a category load that failed. Every test starts from
 * AppTestSupport.reset. A scenario started through launch is kept so the After hook can close it.
 */
package com.example.mmtv

import androidx.work.impl.background.systemjob.SystemJobService
import android.content.pm.PackageManager
import android.content.Intent
import android.Manifest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import android.os.Bundle
import org.robolectric.Robolectric
import androidx.test.platform.app.InstrumentationRegistry
import com.example.mmtv.AppTestSupport.waitFor
import androidx.test.core.app.ActivityScenario
import com.example.mmtv.AppTestSupport.stubs
import com.example.mmtv.AppTestSupport.waitForText
import com.example.mmtv.stubs.StubServers
import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.example.mmtv.database.MediaDatabase
import com.example.mmtv.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.net.ServerSocket
import java.util.UUID
import java.util.concurrent.Executors

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Nullable because some tests never call launch. The restore test closes its own activities.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun reset() = AppTestSupport.reset()

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * Records the scenario so close() shuts it even when the test fails.
     */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /**
     * Types the stub server's URL, the stub account's username and the given password into the
     * three fields, then submits.
     */
    private fun login(pass: String) {
        rule.onNodeWithText("Server (http://...)").performTextInput(stubs.url)
        rule.onNodeWithText("Användarnamn").performTextInput(stubs.data.account.username)
        rule.onNodeWithText("Lösenord").performTextInput(pass)
        rule.onNodeWithText("LOGGA IN").performClick()
    }

    @Test
    fun loginReachesHomeWithTheLibraryAndLeavesLoginBehind() {
        val scenario = launch()
        login(stubs.data.account.password)
        rule.waitForText("Sjöarna")
        rule.onNodeWithText("Hem").assertIsDisplayed()

        // Nothing lies under home: back asks to leave the app.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back on home opens the exit dialog, and the login screen is not shown under it.
        rule.onNodeWithText("Vill du verkligen avsluta?").assertExists()
        rule.onNodeWithText("LOGGA IN").assertDoesNotExist()
    }

    @Test
    fun aWrongPasswordOrAnEmptyFieldStaysOnLogin() {
        launch()
        // Submitting with all fields empty gives a validation message on the login screen.
        rule.onNodeWithText("LOGGA IN").performClick()
        rule.onNodeWithText("Fyll i server, användarnamn och lösenord").assertIsDisplayed()

        login("fel")
        rule.waitForText("Fel användarnamn eller lösenord")
        rule.onNodeWithText("LOGGA IN").assertIsDisplayed()

        // A server that is no host at all (a space typed) is as unreachable as a server that is down.
        rule.onNodeWithText("Server (http://...)").performTextReplacement("min server")
        rule.onNodeWithText("LOGGA IN").performClick()
        rule.waitForText("Kunde inte ansluta till http://min server")
        rule.onNodeWithText("LOGGA IN").assertIsDisplayed()
    }

    @Test
    fun aRestoreAfterTheProcessWasKilledLoadsTheLibrary() {
        AppTestSupport.saveLogin()
        val saved = Bundle()
        // use closes the first activity once its state is saved into the Bundle.
        // Robolectric.buildActivity then sets up a new activity from that Bundle, and the test
        // waits until it has loaded live categories and stopped loading.
        launch().use { first ->
            rule.waitForText("Sjöarna")
            first.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(it, saved) }
        }
        // A new activity with saved state but without the old view model, as after the process was killed.
        Robolectric.buildActivity(MainActivity::class.java).setup(saved).use { restored ->
            rule.waitFor { restored.get().sharedViewModel.uiState.let { !it.isLoading && it.liveCategories.isNotEmpty() } }
        }
    }

    @Test
    fun aSavedLoginStartsOnHomeAndBackAsksBeforeLeaving() {
        AppTestSupport.saveLogin()
        val scenario = launch()
        rule.waitForText("Sjöarna")
        // With a saved login, the launch is expected to enqueue the unique work "mmtv_data_sync".
        val sync = WorkManager.getInstance(AppTestSupport.context).getWorkInfosForUniqueWork("mmtv_data_sync").get()
        assertTrue(sync.any { it.state == WorkInfo.State.ENQUEUED })
        // The manifest has what the scheduled sync needs on a device: JobScheduler's service and the permissions.
        val packages = AppTestSupport.context.packageManager
        // Resolving SystemJobService checks that the manifest declares it.
        assertTrue(packages.resolveService(Intent(AppTestSupport.context, SystemJobService::class.java), 0) != null)
        // The requested permissions are ACCESS_NETWORK_STATE, WAKE_LOCK and
        // RECEIVE_BOOT_COMPLETED.
        val permissions = packages.getPackageInfo(AppTestSupport.context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.toSet()
        assertTrue(permissions.containsAll(setOf(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED)))

        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Vill du verkligen avsluta?").assertExists()
        // AVBRYT is expected to close the exit dialog and keep the app open.
        rule.onNodeWithText("AVBRYT").performClick()
        rule.onNodeWithText("Vill du verkligen avsluta?").assertDoesNotExist()
    }

    @Test
    fun theBackgroundSyncFillsTheLibraryAndGuideOfTheSavedAccount() = runBlocking {
        AppTestSupport.saveLogin()
        val executor = Executors.newSingleThreadExecutor()
        // Builds WorkerParameters by hand so the worker can run without WorkManager. The factory
        // creates no workers, and the progress and foreground updaters throw, so any call to them
        // fails the test.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor, Dispatchers.Default,
            WorkManagerTaskExecutor(executor), object : WorkerFactory() {
                override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) = null
            },
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") }
        )
        // doWork is called directly inside runBlocking. The worker must report success and fill
        // the database that getDatabase opens.
        assertEquals(ListenableWorker.Result.success(), DataSyncWorker(AppTestSupport.context, params).doWork())
        val dao = MediaDatabase.getDatabase(AppTestSupport.context).mediaDao()
        // The worker is expected to store one LIVE row per stub channel.
        assertEquals(stubs.data.channels.size, dao.getMediaByType(MediaType.LIVE).size)
        // The range 0 to Long.MAX_VALUE takes in every stored programme of the "svt1.se" guide.
        assertTrue(dao.getEpgForChannelWithLimit("svt1.se", 0, Long.MAX_VALUE).isNotEmpty())
    }

    @Test
    fun aFailedCategoryLoadOffersARetry() {
        // Binds port 0 to get a free port, then closes the socket, so nothing listens on that port
        // when the app loads its categories.
        val port = ServerSocket(0).use { it.localPort }
        AppTestSupport.saveLogin("http://127.0.0.1:$port")
        launch()
        rule.waitForText("Kunde inte hämta kategorier")

        // Starts the stubs on that same port, so the retry reaches a server that was not there
        // before. use stops it after the checks.
        StubServers(port = port).use {
            rule.onNodeWithText("Testa igen").performClick()
            rule.waitForText("Sjöarna")
            rule.onNodeWithText("Kunde inte hämta kategorier").assertDoesNotExist()
        }
    }
}
