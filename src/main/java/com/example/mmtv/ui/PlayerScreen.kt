/*
 * Plays a media item in a full-screen ExoPlayer and layers remote-control handling and overlays
 * over it. PlayerScreen owns the player, the playing item and the overlay state; every switch of
 * channel or episode goes through its play lambda, which updates the view model, the history and
 * quick info, and for a live channel from another list also fetches that channel's category as the
 * new playlist. A keyed DisposableEffect sets the stream whenever the item or the catch-up URL
 * changes, and attaches a fresh PlayerScreenPlaybackListener that first asks onFailedToStart for a
 * replacement and otherwise retries once. Typed digits collect in a buffer that
 * commitChannelNumber resolves through liveChannelsByNumber, after the all-channels load job has
 * finished. The top-level helpers build stream URLs, list audio tracks and read or write the
 * shared MutableState holders.
 */
package com.example.mmtv.ui

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.IconButton
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.focus.onFocusChanged
import kotlinx.coroutines.delay
import androidx.compose.runtime.currentComposer
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import com.example.mmtv.ui.components.ComposableSingletonsPlayerOverlays
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.video.VideoFrameMetadataListener
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import com.example.mmtv.repository.buildVerifiedCatchupUrl
import com.example.mmtv.ui.components.EpgGrid
import com.example.mmtv.ui.components.FavoriteEpgTimeline
import com.example.mmtv.ui.components.EpgModalItemContent
import com.example.mmtv.ui.components.EpgUiItem
import com.example.mmtv.ui.components.SideOverlay
import com.example.mmtv.ui.components.ActionButtonKeyHandler
import com.example.mmtv.ui.components.AudioRowKeyHandler
import com.example.mmtv.ui.components.CategoryRowKeyHandler
import com.example.mmtv.ui.components.IndexedItemKey
import com.example.mmtv.ui.components.NavigationKeyFilter
import com.example.mmtv.ui.components.PlaybackRowKeyHandler
import com.example.mmtv.ui.components.RecentChannelContentType
import com.example.mmtv.ui.components.RecentChannelItem
import com.example.mmtv.ui.components.SubtitleRowKeyHandler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The panel's stream URL of [media] for the saved account. */
fun streamUrl(viewModel: MediaViewModel, media: MediaSource): String? {
    // A missing login gives null, and then the effect in PlayerScreen sets no media item. Example:
    // host H, user U, pass P and a live id 42 give H/live/U/P/42.ts.
    val (host, user, pass) = viewModel.sessionManager.loginInfo ?: return null
    return when (media.type) {
        MediaType.LIVE -> "$host/live/$user/$pass/${media.id}.ts"
        // Movies and episodes use the item's own extension, falling back to mp4 when it is null.
        MediaType.MOVIE -> "$host/movie/$user/$pass/${media.id}.${media.extension ?: "mp4"}"
        MediaType.SERIES -> "$host/series/$user/$pass/${media.id}.${media.extension ?: "mp4"}"
    }
}

/**
 * Follows playback errors: [onFailed] may move on (the initial live start's fallback); otherwise
 * the stream is prepared once more after a second.
 */
class PlayerScreenPlaybackListener(private val exoPlayer: ExoPlayer, private val onFailed: () -> Boolean) : Player.Listener {
    /**
     * A handler on the main looper runs the retry on the main thread, where the player is used.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var recovery: Runnable? = null
    /**
     * Nothing in this class clears the flag, so each listener retries at most once; PlayerScreen
     * builds a new listener each time the item or the archive URL changes.
     */
    private var retried = false

    override fun onPlayerError(error: PlaybackException) {
        // onFailed is asked on every error, even after the retry; when it returns true, a
        // replacement stream has taken over and no retry is scheduled.
        if (onFailed() || retried) return
        retried = true
        // The runnable is kept so that clearCompatibilityRecovery can take it back before it
        // fires, one second later.
        recovery = Runnable { exoPlayer.prepare(); exoPlayer.play() }.also { handler.postDelayed(it, 1_000) }
    }

    /**
     * Removes a retry still waiting in the handler, so prepare and play do not run on a stream
     * that has already been left.
     */
    fun clearCompatibilityRecovery() {
        recovery?.let(handler::removeCallbacks)
        recovery = null
    }
}

/** Which track list was open last, so its button in quick info takes focus again. */
enum class PlayerScreenTrackModalReturnState { AUDIO, SUBTITLES }

fun setTrackModalReturnState(delegate: MutableState<PlayerScreenTrackModalReturnState?>, value: PlayerScreenTrackModalReturnState) {
    delegate.value = value
}

/**
 * Only the overlay is closed; the return state keeps the list opened last, so quick info can give
 * focus back to that list's button.
 */
fun closeTrackModal(trackModalReturnState: MutableState<PlayerScreenTrackModalReturnState?>, overlayState: MutableState<OverlayState>) {
    setOverlayState(overlayState, OverlayState.NONE)
}

/** Plays the audio track [option] (AudioTrackSelectAction, with no track list to close). */
fun setAudioTrack(exoPlayer: ExoPlayer, option: AudioTrackOption) =
    AudioTrackSelectAction(exoPlayer, option, mutableStateOf(null), mutableStateOf(OverlayState.NONE)).invoke()

/** The track's label, else its language, else its number. */
fun AudioTrackOption.displayName(index: Int): String = (format.label ?: format.language ?: "Spår ${index + 1}").uppercase()

/** The audio tracks the stream offers, one option per track. */
fun audioTrackOptions(exoPlayer: ExoPlayer): List<AudioTrackOption> = exoPlayer.currentTracks.groups
    .filter { it.type == C.TRACK_TYPE_AUDIO }
    .flatMap { group -> (0 until group.length).filter { group.isTrackSupported(it) }.map { AudioTrackOption(group, it, group.getTrackFormat(it)) } }

/**
 * The two helpers read and write the overlay holder that PlayerScreen shares with its key handlers
 * and overlays.
 */
fun overlayState(delegate: MutableState<OverlayState>): OverlayState = delegate.value

fun setOverlayState(delegate: MutableState<OverlayState>, value: OverlayState) {
    delegate.value = value
}

/**
 * Hours are not capped and minutes and seconds are zero-padded: 3 725 000 ms is 3725 s, which
 * gives 1:02:05.
 */
private fun formatTime(ms: Long): String = (ms / 1000).let { "%d:%02d:%02d".format(it / 3600, it / 60 % 60, it % 60) }

fun channelNumberJob(delegate: MutableState<Job?>): Job? = delegate.value

/** Plays the channel with the typed number, if there is one, and empties the buffer. */
internal suspend fun commitChannelNumber(
    viewModel: MediaViewModel,
    onCategorySelected: (Int) -> Unit,
    onMediaSelected: (MediaSource) -> Unit,
    allChannelsLoadJob: MutableState<Job?>,
    channelNumberBuffer: MutableState<String>,
    channelNumberJob: MutableState<Job?>,
) {
    // Waits for a running load of all channels so that liveChannelsByNumber is filled before the
    // lookup; with no job it goes straight on.
    allChannelsLoadJob.value?.join()
    // A buffer that is not a number or does not fit an Int gives null, and so does a number with
    // no channel; leading zeros are dropped, so 0007 looks up channel 7.
    val channel = channelNumberBuffer.value.toIntOrNull()?.let { viewModel.liveChannelsByNumber[it] }
    // The buffer and the job are cleared before playing, whether or not a channel was found, so
    // the next digit starts a new number.
    channelNumberBuffer.value = ""
    channelNumberJob.value = null
    if (channel != null) {
        // The category index is passed on only when the channel's category is in the live list; -1
        // is skipped.
        viewModel.uiState.liveCategories.indexOfFirst { it.categoryId == channel.categoryId }.takeIf { it >= 0 }?.let(onCategorySelected)
        onMediaSelected(channel)
    }
}

/**
 * The player: the item's stream from [startPositionMs], channel up/down through [startPlaylist] (then the playing channel's category), channel
 * numbers on the remote, and quick info on OK. [onFailedToStart] is asked first when playback fails.
 */
@Composable
fun PlayerScreen(
    viewModel: MediaViewModel,
    startPlaylist: List<MediaSource>,
    onFailedToStart: (MediaSource) -> MediaSource?,
) {
    val context = LocalContext.current
    // The playing item is held locally and read from the view model only once; with none selected,
    // nothing is shown.
    val current = remember { mutableStateOf(viewModel.selectedMedia) }
    val media = current.value ?: return
    // Channel up/down and the guide go through the list of the channel now playing.
    val playlistState = remember { mutableStateOf(startPlaylist) }
    val playlist = playlistState.value
    val rootHasFocus = remember { mutableStateOf(false) }
    val nextEpisodeFocused = remember { mutableStateOf(false) }
    // One player lives as long as this screen and is released by the effect keyed on Unit below.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    val overlay = remember { mutableStateOf(OverlayState.QUICK_INFO) }
    val channelNumberBuffer = remember { mutableStateOf("") }
    val channelNumberJobState = remember { mutableStateOf<Job?>(null) }
    val allChannelsLoadJob = remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    // Requesters of the rows in the track list, keyed by index; the overlay effect focuses key 1
    // when a list opens.
    val trackFocusRequesters = remember { mutableMapOf<Int, FocusRequester>() }
    val trackModalReturnState = remember { mutableStateOf<PlayerScreenTrackModalReturnState?>(null) }
    val resizeMode = remember { mutableStateOf(VideoResizeMode.FIT) }
    val seekFeedback = remember { mutableStateOf("") }
    val showSeekFeedback = remember { mutableStateOf(false) }
    val showFavoriteFeedback = remember { mutableStateOf(false) }
    val feedbackJob = remember { mutableStateOf<Job?>(null) }
    val videoLabel = remember { mutableStateOf<String?>(null) }
    val frameRate = remember { FrameRateEstimator() }
    val timelineFocusRequester = remember { FocusRequester() }
    val audioFocusRequester = remember { FocusRequester() }
    val nextEpisodeButtonFocusRequester = remember { FocusRequester() }
    // The item is matched by both id and type; -1 means it is not in the playlist, and then
    // channel up and down are ignored.
    val currentIndex = playlist.indexOfFirst { it.id == media.id && it.type == media.type }
    val nextEpisode = playlist.getOrNull(currentIndex + 1)?.takeIf { media.type == MediaType.SERIES }
    // Keyed on the item, so the button is shown again for each new episode that has a next one.
    val showNextEpisodeButton = remember(media) { mutableStateOf(nextEpisode != null) }
    // A past programme of a catch-up channel playing through the panel's timeshift URL.
    val archiveUrl = remember(media) { mutableStateOf<String?>(null) }
    val epgFocusRequester = remember { FocusRequester() }
    val subtitleFocusRequester = remember { FocusRequester() }
    val resizeFocusRequester = remember { FocusRequester() }
    val returnToLiveFocusRequester = remember { FocusRequester() }
    val tvGuideFocusRequester = remember { FocusRequester() }
    val favoriteFocusRequester = remember { FocusRequester() }
    val recentFocusRequesters = remember { mutableMapOf<Int, FocusRequester>() }
    // The position is clamped at zero; a step of -10 000 ms shows −10 s. The earlier hide job is
    // cancelled, so only the newest seek hides the text.
    val seek = { deltaMs: Long, long: Boolean ->
        exoPlayer.seekTo((exoPlayer.currentPosition + deltaMs).coerceAtLeast(0L))
        seekFeedback.value = (if (deltaMs > 0) "+" else "−") + "${kotlin.math.abs(deltaMs) / 1000} s"
        showSeekFeedback.value = true
        feedbackJob.value?.cancel()
        feedbackJob.value = scope.launch { if (long) seekFeedbackHide(showSeekFeedback) else seekFeedbackHideShort(showSeekFeedback) }
    }
    // Every change of item goes through here, so the view model, the history and the local state
    // stay in step.
    val play = { item: MediaSource ->
        viewModel.selectedMedia = item
        viewModel.sessionManager.addToHistory(item)
        current.value = item
        setOverlayState(overlay, OverlayState.QUICK_INFO)
        // A channel from another list (a typed number, the side overlay, the guides) brings its
        // category's channels, as the player's start takes them.
        if (item.type == MediaType.LIVE && playlistState.value.none { it.id == item.id }) {
            // A one-item list is set at once so that currentIndex finds the channel before the
            // category loads; if the category turns out empty, that list stays.
            playlistState.value = listOf(item)
            scope.launch { playlistState.value = viewModel.liveChannelsOfCategory(item.categoryId).ifEmpty { listOf(item) } }
        }
    }

    // Keyed on the item and the archive URL, so a programme chosen from the archive or a return to
    // live restarts the stream. Since archiveUrl is remembered per item, a new item always begins
    // live.
    DisposableEffect(media, archiveUrl.value) {
        (archiveUrl.value ?: streamUrl(viewModel, media))?.let { exoPlayer.setMediaItem(MediaItem.fromUri(it), viewModel.playbackStartPosition) }
        // The start position is used once and zeroed, so a later restart on the same screen begins
        // from the start.
        viewModel.playbackStartPosition = 0L
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        if (media.type == MediaType.LIVE) {
            // The guide and the icon's theme colour are loaded only for live channels, and the
            // icon work runs on the IO dispatcher.
            viewModel.loadEpgForChannel(media)
            media.icon?.let { icon -> scope.launch(Dispatchers.IO) { updateThemeColorFromIcon(icon, viewModel) } }
        }
        // When onFailedToStart offers a replacement, it is played and true tells the listener not
        // to retry.
        val listener = PlayerScreenPlaybackListener(exoPlayer) { onFailedToStart(media)?.let { play(it); true } ?: false }
        exoPlayer.addListener(listener)
        onDispose { PlayerScreenPlaybackDisposable(listener, exoPlayer, media, viewModel.sessionManager, media.id.toString()).dispose() }
    }
    // Keyed on Unit, so the player is released only when the screen leaves the composition, not on
    // each change of item.
    DisposableEffect(Unit) { onDispose { exoPlayer.release() } }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // The player stops while the app is in the background and goes on when it returns.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) exoPlayer.pause() else if (event == Lifecycle.Event.ON_START) exoPlayer.play()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        PlayerScreenLifecycleDisposable(lifecycleOwner, observer)
    }
    val detailsVisible = overlayState(overlay) == OverlayState.QUICK_INFO
    // Keyed on visibility: the listeners are attached only while quick info shows, and each change
    // of visibility runs the effect again with the new flag.
    DisposableEffect(detailsVisible) {
        // While quick info shows, it tells the video's quality and frame rate.
        val analytics = object : AnalyticsListener {
            override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
                videoLabel.value = videoQualityLabel(videoSize.width, videoSize.height)
            }
        }
        // Each presentation time goes to the estimator, whose rate quick info shows once it has
        // one.
        val frames = VideoFrameMetadataListener { presentationTimeUs, _, _, _ -> frameRate.addFrame(presentationTimeUs) }
        if (detailsVisible) {
            exoPlayer.addAnalyticsListener(analytics)
            exoPlayer.setVideoFrameMetadataListener(frames)
        }
        PlayerScreenAnalyticsDisposable(detailsVisible, exoPlayer, analytics, frames)
    }
    DisposableEffect(Unit) { PlayerScreenChannelJobDisposable(channelNumberJobState) }
    // Quick info stays while the next-episode button has the focus: its keys lead into quick info.
    LaunchedEffect(overlay.value, media, nextEpisodeFocused.value) { if (!nextEpisodeFocused.value) autoHideOverlay(overlay) }
    LaunchedEffect(media) { nextEpisodeFocus(nextEpisodeButtonFocusRequester, showNextEpisodeButton, overlay) }
    // The effect sits inside the condition, so it starts again each time quick info opens, not
    // only on a new item.
    if (overlayState(overlay) == OverlayState.QUICK_INFO) {
        LaunchedEffect(media) {
            // The track button opened last gets focus back; with none, movies and episodes focus
            // the timeline, and a live channel leaves the focus where it is.
            val trackButton = quickInfoFocusRequester(trackModalReturnState.value, audioFocusRequester, subtitleFocusRequester)
            if (trackButton != null) safeFocus(trackButton) else if (media.type != MediaType.LIVE) timelineFocusDelay(timelineFocusRequester)
        }
    }
    // With the overlays closed, the player itself takes the keys again; an overlay takes the focus
    // when it opens (the guides and side overlay on their own), and one with nothing to focus leaves
    // the keys with the player.
    LaunchedEffect(overlay.value) {
        when (overlay.value) {
            OverlayState.NONE -> focusRequester.requestFocus()
            // The short delay lets the track list compose its rows before the focus request.
            OverlayState.AUDIO_TRACKS, OverlayState.SUBTITLES -> { delay(60); trackFocusRequesters[1]?.safeFocus() }
            else -> {}
        }
        // After half a second the root takes the focus back if nothing inside it holds focus.
        delay(500)
        if (!rootHasFocus.value) focusRequester.safeFocus()
    }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onFocusChanged { rootHasFocus.value = it.hasFocus }
            .focusRequester(focusRequester)
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only the characters 0 to 9 count as digits; any other key falls through to the
                // cases below.
                val digit = event.nativeKeyEvent.number.takeIf { it in '0'..'9' }
                when {
                    // Each digit cancels the job of the digit before and starts a new one, so
                    // typing 1 then 2 builds the buffer 12 before it is committed.
                    digit != null && media.type == MediaType.LIVE -> {
                        channelNumberBuffer.value += digit
                        channelNumberJob(channelNumberJobState)?.cancel()
                        channelNumberJobState.value = scope.launch {
                            channelNumberCommit(viewModel, {}, play, allChannelsLoadJob, channelNumberBuffer, channelNumberJobState)
                        }
                        true
                    }
                    // With digits waiting, OK commits them at once instead of toggling quick info.
                    event.key == Key.DirectionCenter || event.key == Key.Enter -> {
                        if (channelNumberBuffer.value.isNotEmpty()) {
                            channelNumberJob(channelNumberJobState)?.cancel()
                            scope.launch { channelNumberCommitConsumed(viewModel, {}, play, allChannelsLoadJob, channelNumberBuffer, channelNumberJobState) }
                        } else {
                            setOverlayState(overlay, if (overlayState(overlay) == OverlayState.QUICK_INFO) OverlayState.NONE else OverlayState.QUICK_INFO)
                        }
                        true
                    }
                    // Seeking by ten seconds with left and right needs no overlay open; fast
                    // forward and rewind seek a minute in any overlay state.
                    media.type != MediaType.LIVE && overlayState(overlay) == OverlayState.NONE && event.key == Key.DirectionRight -> { seek(10_000L, false); true }
                    media.type != MediaType.LIVE && overlayState(overlay) == OverlayState.NONE && event.key == Key.DirectionLeft -> { seek(-10_000L, false); true }
                    media.type != MediaType.LIVE && event.key == Key.MediaFastForward -> { seek(60_000L, true); true }
                    media.type != MediaType.LIVE && event.key == Key.MediaRewind -> { seek(-60_000L, true); true }
                    // On a live channel with nothing open, left opens the categories instead of
                    // seeking.
                    media.type == MediaType.LIVE && overlayState(overlay) == OverlayState.NONE && event.key == Key.DirectionLeft -> {
                        setOverlayState(overlay, OverlayState.CATEGORIES); true
                    }
                    // An open overlay keeps up and down for its own rows.
                    overlayState(overlay) != OverlayState.NONE && overlayState(overlay) != OverlayState.QUICK_INFO -> false
                    (event.key == Key.DirectionUp || event.key == Key.ChannelUp) && currentIndex >= 0 -> {
                        // Adding the size keeps the modulo positive and wraps around: with five
                        // channels, up from index 0 goes to (0 + 5 − 1) % 5 = 4, the last.
                        play(playlist[(currentIndex + playlist.size - 1) % playlist.size]); true
                    }
                    (event.key == Key.DirectionDown || event.key == Key.ChannelDown) && currentIndex >= 0 -> {
                        // Down from the last channel wraps to the first: with five channels, index
                        // 4 gives (4 + 1) % 5 = 0.
                        play(playlist[(currentIndex + 1) % playlist.size]); true
                    }
                    else -> false
                }
            }
            .focusable()
    ) {
        // The built-in controller is off, so all keys reach the handler above; update sets the
        // resize mode again when it changes.
        AndroidView(
            factory = { PlayerView(it).apply { player = exoPlayer; useController = false } },
            update = { it.resizeMode = resizeMode.value.playerViewResizeMode },
            modifier = Modifier.fillMaxSize()
        )
        // nextEpisode is set only for series, so the button never shows on a live channel or a
        // movie.
        if (showNextEpisodeButton.value && nextEpisode != null) {
            Button(
                onClick = { play(nextEpisode) },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(24.dp)
                    .focusRequester(nextEpisodeButtonFocusRequester)
                    .onFocusChanged { nextEpisodeFocused.value = it.isFocused }
                    .onKeyEvent(VodNextKeyHandler(timelineFocusRequester, audioFocusRequester, { play(nextEpisode) }, nextEpisodeButtonFocusRequester))
            ) { Text("NÄSTA AVSNITT") }
        }
        if (showSeekFeedback.value) {
            Text(seekFeedback.value, Modifier.align(Alignment.Center), style = MaterialTheme.typography.displaySmall, color = Color.White)
        }
        if (showFavoriteFeedback.value) {
            // Read after the toggle, so the text tells whether the item is now a favourite.
            val favorite = viewModel.favorites.any { it.id == media.id && it.type == media.type }
            Text(if (favorite) "Tillagd i favoriter" else "Borttagen från favoriter", Modifier.align(Alignment.TopCenter).padding(24.dp), color = Color.White)
        }
        if (channelNumberBuffer.value.isNotEmpty()) {
            Text(channelNumberBuffer.value, Modifier.align(Alignment.TopEnd).padding(32.dp), style = MaterialTheme.typography.displayMedium, color = Color.White)
        }
        if (overlayState(overlay) == OverlayState.AUDIO_TRACKS || overlayState(overlay) == OverlayState.SUBTITLES) {
            Column(Modifier.align(Alignment.CenterEnd).width(320.dp).background(Color(0xEE101418)).padding(16.dp)) {
                Text(if (overlayState(overlay) == OverlayState.AUDIO_TRACKS) "Ljud" else "Undertexter", style = MaterialTheme.typography.titleMedium, color = Color.White)
                LazyColumn {
                    if (overlayState(overlay) == OverlayState.AUDIO_TRACKS) {
                        // The options are read from the player's current tracks on each
                        // composition, so the list follows track changes.
                        val options = audioTrackOptions(exoPlayer)
                        val content = PlayerScreenAudioItemContent(options, trackFocusRequesters, exoPlayer, overlay, trackModalReturnState)
                        items(options.size, PlayerScreenAudioItemKey({ index, _ -> index }, options), PlayerScreenAudioItemContentType(options)) { content.invoke(this, it, currentComposer, 0) }
                    } else {
                        // Every text group is listed, whether or not its tracks are supported.
                        val groups = exoPlayer.currentTracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
                        val content = PlayerScreenSubtitleItemContent(groups, exoPlayer, trackFocusRequesters, overlay, trackModalReturnState)
                        items(groups.size, PlayerScreenSubtitleItemKey({ index, _ -> index }, groups), PlayerScreenSubtitleItemContentType(groups)) { content.invoke(this, it, currentComposer, 0) }
                    }
                }
            }
        }
        if (overlayState(overlay) == OverlayState.CATEGORIES || overlayState(overlay) == OverlayState.CHANNELS) {
            Box(Modifier.align(Alignment.CenterStart)) {
                // Choosing a channel plays it and closes the side overlay in one step.
                SideOverlay(viewModel, overlay) { play(it); setOverlayState(overlay, OverlayState.NONE) }
            }
        }
        if (overlayState(overlay) == OverlayState.FAVORITE_TIMELINE) {
            FavoriteEpgTimeline(viewModel, { play(it); setOverlayState(overlay, OverlayState.NONE) }, { setOverlayState(overlay, OverlayState.NONE) })
        }
        if (overlayState(overlay) == OverlayState.FULL_EPG) {
            // Only the live channels of the current playlist go into the guide, and the full guide
            // of each is loaded when that list changes.
            val channels = playlist.filter { it.type == MediaType.LIVE }
            LaunchedEffect(channels) { channels.forEach { viewModel.loadFullEpg(it) } }
            EpgGrid(
                channels = channels,
                viewModel = viewModel,
                onChannelSelected = { play(it); setOverlayState(overlay, OverlayState.NONE) },
                onClose = { setOverlayState(overlay, OverlayState.NONE) }
            )
        }
        if (overlayState(overlay) == OverlayState.EPG_INFO) {
            // The time is taken once when the overlay opens, since the remembered value is dropped
            // when it closes.
            val nowTs = remember { mutableLongStateOf(System.currentTimeMillis() / 1000L) }
            val format = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
            // Entries come from the archive guide keyed by the item's id, and there are none until
            // loadArchiveEpg has filled it.
            val items = viewModel.archiveEpgData[media.id].orEmpty().map { listing ->
                val start = listing.startTimestamp ?: 0L
                // A missing time becomes 0; times are in seconds and are multiplied by 1000 for
                // Date.
                val stop = listing.stopTimestamp ?: 0L
                EpgUiItem(
                    "$start", listing.title.orEmpty(), listing.description.orEmpty(), format.format(Date(start * 1000)), format.format(Date(stop * 1000)),
                    start <= nowTs.longValue && nowTs.longValue < stop, start, stop, listing
                )
            }
            // The list starts at the current programme, or at the first entry when none is
            // current.
            val content = EpgModalItemContent(items, media, (items.indexOfFirst { it.isCurrent }).coerceAtLeast(0), epgFocusRequester, { item ->
                val (host, user, pass) = viewModel.sessionManager.loginInfo ?: return@EpgModalItemContent
                // The length is passed in whole minutes: a programme of 5400 s gives 90. Setting
                // archiveUrl restarts the stream through the effect above.
                archiveUrl.value = buildVerifiedCatchupUrl(host, user, pass, media.id, item.startTimestamp, (item.stopTimestamp - item.startTimestamp) / 60)
                setOverlayState(overlay, OverlayState.NONE)
            }, viewModel, nowTs)
            val epgListState = rememberLazyListState()
            // Keyed on non-emptiness, so the list scrolls and takes focus once, when the entries
            // arrive, not on every change.
            LaunchedEffect(items.isNotEmpty()) {
                if (items.isEmpty()) return@LaunchedEffect
                epgListState.scrollToItem(items.indexOfFirst { it.isCurrent }.coerceAtLeast(0))
                delay(60)
                epgFocusRequester.safeFocus()
            }
            Column(Modifier.align(Alignment.CenterEnd).width(420.dp).background(Color(0xEE101418)).padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Tidigare program", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, color = Color.White)
                    IconButton(onClick = { setOverlayState(overlay, OverlayState.NONE) }, content = ComposableSingletonsPlayerOverlays.closeIconLambda)
                }
                // The programme airing now gets its own button, which plays it through the
                // catch-up URL from its start time.
                items.firstOrNull { it.isCurrent }?.let { current ->
                    OutlinedButton(onClick = {
                        val (host, user, pass) = viewModel.sessionManager.loginInfo ?: return@OutlinedButton
                        archiveUrl.value = buildVerifiedCatchupUrl(host, user, pass, media.id, current.startTimestamp, (current.stopTimestamp - current.startTimestamp) / 60)
                        setOverlayState(overlay, OverlayState.NONE)
                    }) { ComposableSingletonsPlayerOverlays.spelaFranBorjanTextLambda() }
                }
                LazyColumn(state = epgListState) { items(items.size) { content.invoke(this, it) } }
            }
        }
        if (overlayState(overlay) == OverlayState.QUICK_INFO) {
            // Seconds since the epoch, the unit of the cached guide.
            val now = System.currentTimeMillis() / 1000L
            val programme = if (media.type == MediaType.LIVE) viewModel.getCachedCurrentEpgForId(media.id, now) else null
            Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color(0xCC000000)).padding(24.dp)) {
                Text(listOfNotNull(media.serverChannelNumber?.toString(), media.name).joinToString("  "), style = MaterialTheme.typography.titleLarge, color = Color.White)
                programme?.title?.let { Text(it, color = Color.White) }
                // The lambda exists only while an archive programme plays; clearing the URL
                // restarts the live stream through the effect above.
                val onReturnToLive = if (archiveUrl.value != null) ({ archiveUrl.value = null }) else null
                // Movies, episodes and past programmes have a timeline; a live channel has none.
                val hasTimeline = media.type != MediaType.LIVE || onReturnToLive != null
                if (hasTimeline) {
                    // An unknown duration comes back as a negative constant, so it is dropped and
                    // only the position is shown.
                    val duration = exoPlayer.duration.takeIf { it > 0 }
                    Text(
                        listOfNotNull(formatTime(exoPlayer.currentPosition), duration?.let(::formatTime)).joinToString(" / "),
                        Modifier.focusRequester(timelineFocusRequester).focusable(),
                        color = Color.White
                    )
                }
                // The row shows whatever is known of quality and frame rate, and is left out when
                // neither is.
                listOfNotNull(videoLabel.value, frameRate.framesPerSecond()?.let { "%.0f fps".format(it) }).joinToString("  ").takeIf { it.isNotEmpty() }
                    ?.let { Text(it, color = Color.White, style = MaterialTheme.typography.bodySmall) }
                // One bar: [TV-TABLÅ] FAVORIT UNDERTEXTER LJUD [TILLBAKA TILL LIVE] [recent channels] and the
                // other actions; up and down stay in the bar, left from TV-TABLÅ opens the categories.
                val isLive = media.type == MediaType.LIVE
                // Up to five live channels from the history, not counting the one playing, in the
                // history's order; other items get none.
                val recent = if (isLive) viewModel.uiState.history.filter { it.type == MediaType.LIVE && it.id != media.id }.take(5) else emptyList()
                LazyRow(Modifier.padding(top = 8.dp).onKeyEvent(NavigationKeyFilter), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The guide button exists only for live channels, and its handler opens the
                    // categories on left.
                    if (isLive) item {
                        OutlinedButton(
                            onClick = { setOverlayState(overlay, OverlayState.FULL_EPG) },
                            modifier = Modifier
                                .focusRequester(tvGuideFocusRequester)
                                .onKeyEvent(CategoryRowKeyHandler({ setOverlayState(overlay, OverlayState.CATEGORIES) }, this, favoriteFocusRequester))
                        ) { Text("TV-TABLÅ") }
                    }
                    item {
                        OutlinedButton(
                            onClick = {
                                viewModel.toggleFavorite(media)
                                showFavoriteFeedback.value = true
                                scope.launch { favoriteFeedbackHide(showFavoriteFeedback) }
                            },
                            modifier = Modifier
                                .focusRequester(favoriteFocusRequester)
                                .onKeyEvent(if (isLive) PlaybackRowKeyHandler(this, true, true, tvGuideFocusRequester, subtitleFocusRequester, audioFocusRequester) else ActionButtonKeyHandler)
                        ) { Text("FAVORIT") }
                    }
                    item {
                        OutlinedButton(
                            onClick = { trackModalReturnState.value = PlayerScreenTrackModalReturnState.SUBTITLES; setOverlayState(overlay, OverlayState.SUBTITLES) },
                            modifier = Modifier
                                .focusRequester(subtitleFocusRequester)
                                .onKeyEvent(AudioRowKeyHandler(this, true, favoriteFocusRequester, audioFocusRequester))
                        ) { Text("UNDERTEXTER") }
                    }
                    item {
                        OutlinedButton(
                            onClick = { trackModalReturnState.value = PlayerScreenTrackModalReturnState.AUDIO; setOverlayState(overlay, OverlayState.AUDIO_TRACKS) },
                            modifier = Modifier
                                .focusRequester(audioFocusRequester)
                                .onKeyEvent(
                                    if (hasTimeline) VodReturnToLiveKeyHandler(timelineFocusRequester, subtitleFocusRequester, onReturnToLive, returnToLiveFocusRequester, resizeFocusRequester)
                                    else SubtitleRowKeyHandler(this, true, subtitleFocusRequester, favoriteFocusRequester)
                                )
                        ) { Text("LJUD") }
                    }
                    if (onReturnToLive != null) item {
                        OutlinedButton(onClick = onReturnToLive, modifier = Modifier.focusRequester(returnToLiveFocusRequester)) { Text("TILLBAKA TILL LIVE") }
                    }
                    // The recent channels link back to the audio, subtitle and favourite buttons
                    // and play through the same lambda as the other switches.
                    val recentContent = RecentChannelItem(recent, viewModel, 120f, recentFocusRequesters, {}, {}, true, audioFocusRequester, true, subtitleFocusRequester, favoriteFocusRequester, play)
                    items(recent.size, IndexedItemKey({ _, item: MediaSource -> item.id }, recent), RecentChannelContentType(recent)) { recentContent(this, it) }
                    item {
                        OutlinedButton(
                            onClick = { resizeMode.value = resizeMode.value.next() },
                            modifier = Modifier.focusRequester(resizeFocusRequester).onKeyEvent(ActionButtonKeyHandler)
                        ) { Text(resizeMode.value.label) }
                    }
                    if (isLive) item {
                        OutlinedButton(onClick = { setOverlayState(overlay, OverlayState.FAVORITE_TIMELINE) }) { Text("FAVORITER") }
                    }
                    // The archive button shows only for catch-up channels and only while the live
                    // stream plays.
                    if (media.tvArchive == true && archiveUrl.value == null) item {
                        // The archive guide is requested before the overlay opens, which then
                        // shows its entries as they arrive.
                        OutlinedButton(onClick = { viewModel.loadArchiveEpg(media); setOverlayState(overlay, OverlayState.EPG_INFO) }) { Text("TIDIGARE PROGRAM") }
                    }
                }
            }
        }
    }
}
