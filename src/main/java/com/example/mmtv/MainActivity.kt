package com.example.mmtv

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.provider.Settings
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.mmtv.api.ApiClient
import com.example.mmtv.api.SessionManager
import com.example.mmtv.database.MediaDatabase
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import com.example.mmtv.repository.MediaRepository
import com.example.mmtv.repository.TmdbMetadataRepository
import com.example.mmtv.ui.HomeScreen
import com.example.mmtv.ui.DetailsScreen
import com.example.mmtv.ui.LiveTvScreen
import com.example.mmtv.ui.LoginScreen
import com.example.mmtv.ui.PlayerScreen
import com.example.mmtv.ui.PpvScreen
import com.example.mmtv.ui.MediaListScreen
import com.example.mmtv.ui.MediaViewModel
import com.example.mmtv.ui.MediaViewModelFactory
import com.example.mmtv.ui.SearchScreen
import com.example.mmtv.ui.SettingsScreen
import com.example.mmtv.ui.theme.MMTVTheme
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class MainActivity : ComponentActivity() {
    lateinit var sharedViewModel: MediaViewModel
        private set
    private lateinit var sessionManager: SessionManager

    /** The channels that the player steps through with channel up/down. */
    var playerPlaylist: List<MediaSource> = emptyList()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val database = MediaDatabase.getDatabase(this)
        sessionManager = SessionManager(this)
        val loginInfo = sessionManager.loginInfo
        val repository = MediaRepository(ApiClient.getClient(loginInfo?.first ?: "http://localhost/"), database.mediaDao(), this)
        val factory = MediaViewModelFactory(repository, sessionManager, database, this, sessionManager.tmdbApiKey?.let { TmdbMetadataRepository(it) })
        sharedViewModel = ViewModelProvider(this, factory)[MediaViewModel::class.java]
        // A configuration change keeps the view model and its fetch; a first start, or a restore after
        // the process was killed (a new view model), syncs as far as the startup sync's own check says.
        if (lastNonConfigurationInstance == null) MainActivityStartupSync(loginInfo, this, database, this).invoke()
        val startDest = if (loginInfo != null) "home" else "login"
        // A handed-on update shows nothing of its own: the installer's status (onInstallStatus) can come first.
        sessionManager.updateUrl?.let { url ->
            lifecycleScope.launch { AppUpdater(this@MainActivity).check(url).let { if (it != AppUpdater.Outcome.INSTALLING) updateOutcome.value = it } }
        }
        onInstallStatus(intent)
        setContent {
            MMTVTheme(sharedViewModel.currentThemeColor) {
                Surface(Modifier.fillMaxSize()) { AppContent(startDest) }
            }
        }
    }

    private val initialLiveStartToken = mutableIntStateOf(0)
    private val initialLiveStartState = mutableStateOf<InitialLiveStartState?>(null)

    /** The sections the home screen's top bar leads to: route and label. */
    private val sections = listOf(
        "live" to "Live-TV", "movies" to "Filmer", "series" to "Serier", "ppv" to "PPV", "search" to "Sök", "settings" to "Inställningar"
    )

    @Composable
    private fun AppContent(startDest: String) {
        val navController = rememberNavController()
        val backStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = backStackEntry?.destination?.route ?: startDest
        val showExitDialog = remember { mutableStateOf(false) }
        val topBarHomeFocusRequester = remember { FocusRequester() }
        val viewModel = sharedViewModel
        // System back (also with nothing focused) asks before leaving the app from its first screen.
        BackHandler(enabled = currentRoute in setOf("home", "login") && navController.previousBackStackEntry == null) {
            showExitDialog.value = true
        }

        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .onKeyEvent(MainActivityBackKeyHandler(currentRoute, showExitDialog))
        ) {
            NavHost(navController = navController, startDestination = startDest) {
                composable("login") {
                    LoginScreen(viewModel) { host, user, pass ->
                        val cleanHost = host.trim().trimEnd('/').let { if ("://" in it) it else "http://$it" }
                        lifecycleScope.launch {
                            MainActivityLoginNavigation(this@MainActivity, cleanHost, user.trim(), pass.trim(), navController, this@MainActivity).invoke()
                        }
                    }
                }
                composable("home") {
                    HomeScreen(
                        viewModel = viewModel,
                        topBarHomeFocusRequester = topBarHomeFocusRequester,
                        sections = sections,
                        onNavigate = { navController.navigate(it) },
                        onMediaClick = { media -> openMedia(navController, media) }
                    )
                    LaunchedEffect(Unit) { MainActivityHomeFocus(startDest, this@MainActivity, topBarHomeFocusRequester).invoke() }
                    // A start with a saved login goes on with the live channel watched last.
                    if (startDest == "home" && !viewModel.uiState.isLoading && initialLiveStartToken.intValue == 0) {
                        LaunchedEffect(Unit) {
                            val token = ++initialLiveStartToken.intValue
                            lifecycleScope.launch {
                                MainActivityInitialLiveStart(this@MainActivity, token, navController, sessionManager, initialLiveStartToken, initialLiveStartState).invoke()
                            }
                        }
                    }
                }
                composable("search") {
                    SearchScreen(viewModel) { media -> openMedia(navController, media) }
                }
                composable("settings") { SettingsScreen(viewModel) }
                composable("live") { LiveTvScreen(viewModel) { media, playlist -> playChannel(navController, media, playlist) } }
                composable("ppv") { PpvScreen(viewModel) { media, playlist -> playChannel(navController, media, playlist) } }
                composable("movies") { MediaListScreen(viewModel, MediaType.MOVIE, null) { openMedia(navController, it) } }
                composable("series") { MediaListScreen(viewModel, MediaType.SERIES, null) { openMedia(navController, it) } }
                composable("details") {
                    DetailsScreen(viewModel) { media, position, playlist ->
                        viewModel.playbackStartPosition = position
                        playMedia(navController, media, sessionManager, viewModel, playlist)
                    }
                }
                composable("player") {
                    PlayerScreen(viewModel, playerPlaylist) { failed ->
                        // The initial live start tries its fallback channel once when the first fails.
                        initialLiveStartState.value?.takeIf { it.currentAttemptChannelId == failed.id && it.attemptCount == 1 }
                            ?.fallbackChannel?.also { fallback ->
                                initialLiveStartState.value = initialLiveStartState.value?.copy(currentAttemptChannelId = fallback.id, attemptCount = 2)
                            }
                    }
                }
            }
            viewModel.updateStatus?.let {
                Text(it, Modifier.align(Alignment.BottomCenter).padding(24.dp), color = MaterialTheme.colorScheme.onSurface)
            }
            if (showExitDialog.value) ExitDialog(showExitDialog)
            UpdateDialogs()
            if (viewModel.categoryLoadError) {
                AlertDialog(
                    onDismissRequest = {},
                    title = ComposableSingletonsMainActivityKt.kundeInteHamtaKategorierLambda,
                    confirmButton = {
                        Button(
                            onClick = {
                                sessionManager.loginInfo?.let { (_, user, pass) -> viewModel.fetchData(user, pass, false, startupReason = "retry") }
                            },
                            content = ComposableSingletonsMainActivityKt.buttonTestaIgenLambda
                        )
                    }
                )
            }
        }
    }

    private val updateOutcome = mutableStateOf(AppUpdater.Outcome.NONE)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onInstallStatus(intent)
    }

    /** The installer's status for the committed update: its confirmation is started, a failure shown. */
    private fun onInstallStatus(intent: Intent) {
        when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)) {
            PackageInstaller.STATUS_SUCCESS -> {}
            PackageInstaller.STATUS_PENDING_USER_ACTION ->
                @Suppress("DEPRECATION") intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let { startActivity(it) }
            else -> updateOutcome.value = AppUpdater.Outcome.FAILED
        }
    }

    @Composable
    private fun UpdateDialogs() {
        val close = { updateOutcome.value = AppUpdater.Outcome.NONE }
        when (updateOutcome.value) {
            AppUpdater.Outcome.NEEDS_PERMISSION -> AlertDialog(
                onDismissRequest = close,
                title = ComposableSingletonsMainActivityKt.tillatAppuppdateringLambda,
                confirmButton = {
                    Button(
                        onClick = {
                            close()
                            startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")))
                        },
                        content = ComposableSingletonsMainActivityKt.buttonOppnaInstallningarLambda
                    )
                },
                dismissButton = { TextButton(onClick = close, content = ComposableSingletonsMainActivityKt.textButtonAvbrytTwoLambda) }
            )
            AppUpdater.Outcome.FAILED -> AlertDialog(
                onDismissRequest = close,
                title = ComposableSingletonsMainActivityKt.uppdateringMisslyckadesLambda,
                confirmButton = { Button(onClick = close, content = ComposableSingletonsMainActivityKt.buttonOkLambda) }
            )
            else -> {}
        }
    }

    @Composable
    private fun ExitDialog(showExitDialog: MutableState<Boolean>) {
        AlertDialog(
            onDismissRequest = { showExitDialog.value = false },
            title = ComposableSingletonsMainActivityKt.avslutaTextLambda,
            text = ComposableSingletonsMainActivityKt.avslutaQuestionLambda,
            confirmButton = { Button(onClick = { finish() }, content = ComposableSingletonsMainActivityKt.buttonAvslutaLambda) },
            dismissButton = {
                TextButton(onClick = { showExitDialog.value = false }, content = ComposableSingletonsMainActivityKt.textButtonAvbrytLambda)
            }
        )
    }

    /** Channels play at once; movies and series open their details. */
    private fun openMedia(navController: NavHostController, media: MediaSource) {
        if (media.type == MediaType.LIVE) {
            playChannel(navController, media, listOf(media))
        } else {
            lifecycleScope.launch { MainActivityDetailsNavigation(this@MainActivity, media, navController).invoke() }
        }
    }

    private fun playChannel(navController: NavHostController, media: MediaSource, playlist: List<MediaSource>) {
        sharedViewModel.playbackStartPosition = 0L
        playMedia(navController, media, sessionManager, sharedViewModel, playlist)
    }

    /** Plays [media] in the player, with [playlist] for channel up/down; the item goes first in the history. */
    fun playMedia(navController: NavHostController, media: MediaSource, sessionManager: SessionManager, viewModel: MediaViewModel, playlist: List<MediaSource>) {
        sessionManager.addToHistory(media)
        viewModel.uiState = viewModel.uiState.copy(history = sessionManager.getHistory())
        viewModel.selectedMedia = media
        playerPlaylist = playlist
        navController.navigate("player")
    }

    /** Schedules the periodic background sync of the saved account (WorkManager, initialised here). */
    fun scheduleDataSync(context: Context) {
        if (!WorkManager.isInitialized()) WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
        // The first run waits a period: the start or login has just synced.
        val request = PeriodicWorkRequestBuilder<DataSyncWorker>(6, TimeUnit.HOURS)
            .setInitialDelay(6, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("mmtv_data_sync", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
