/*
 * Shows a movie or series from the view model's selected media, replacing catalogue fields with
 * TMDB metadata when a lookup result for the same type and id exists. Selecting an episode first
 * swaps the selection to its series and remembers the episode, so that once the episode map loads
 * its season is selected and resuming may be offered. Episodes load asynchronously per media: a
 * loading item is shown until they arrive, then a season row and the selected season's episodes.
 * Every playback goes through onPlay with a start position and a playlist. A saved position over
 * 10 000 ms routes through a dialog that either resumes or restarts.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.example.mmtv.model.DetailMetadataKey
import com.example.mmtv.model.Episode
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import com.example.mmtv.model.MetadataSource
import com.example.mmtv.repository.TmdbLookupKind
import com.example.mmtv.repository.TmdbLookupRequest

/** How far below the top the season selector is scrolled to. */
val SEASON_SELECTOR_TARGET_OFFSET = 24.dp

/**
 * A FilterChip showing the label, drawn as selected when selected is true.
 */
@Composable
fun SeasonTab(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, modifier = modifier)
}

/**
 * The duration line appears only when the episode info has a duration. The progress bar appears
 * only when watchProgress is non-null.
 */
@Composable
fun EpisodeItem(episode: Episode, episodeNumber: Int, watchProgress: Float?, onClick: () -> Unit) {
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth(), color = Color(0xFF1C2229), shape = MaterialTheme.shapes.medium) {
        Column(Modifier.padding(12.dp)) {
            Text("$episodeNumber. ${episode.title.orEmpty()}", style = MaterialTheme.typography.titleSmall)
            episode.info?.duration?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            watchProgress?.let { LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) }
        }
    }
}

/**
 * A movie or series: poster, description (TMDB's when chosen and found), and either the play
 * button or the seasons and their episodes. An item watched past 10 s asks whether to resume.
 */
@Composable
fun DetailsScreen(
    viewModel: MediaViewModel,
    onPlay: (media: MediaSource, startPositionMs: Long, playlist: List<MediaSource>) -> Unit,
) {
    // With nothing selected, nothing is drawn.
    val selected = viewModel.selectedMedia ?: return
    // An episode (back from its player, or its history card) shows its series on the episode's
    // season; from a history card it offers to resume the episode.
    val episodeToShow = remember { mutableStateOf<Pair<Int, Boolean>?>(null) }
    // Saveable so it survives leaving for the player. playEpisode sets it, so returning from a
    // played episode does not offer resume again.
    val episodePlayedHere = rememberSaveable { mutableStateOf(false) }
    // A non-null seriesId marks an episode. episodeSource below sets it, which is how a played
    // episode leads back here.
    if (selected.seriesId != null) {
        LaunchedEffect(selected) {
            // The pair holds the episode id and whether to offer resume, which happens only when
            // the episode was not started from this screen.
            episodeToShow.value = selected.id to !episodePlayedHere.value
            episodePlayedHere.value = false
            // Both remembered values sit above this branch, so they survive the switch to the
            // series.
            viewModel.selectedMedia = viewModel.resolveMediaForDetails(
                MediaSource(selected.seriesId, selected.name, MediaType.SERIES, selected.icon, selected.categoryId)
            )
        }
        // Nothing is drawn for the episode itself.
        return
    }
    val media = selected
    // The key ties a TMDB result to this exact title, so a late result for another title is not
    // shown.
    val key = DetailMetadataKey(media.type, media.id)
    LaunchedEffect(key) {
        viewModel.activeTmdbDetailKey = key
        if (viewModel.metadataSource == MetadataSource.TMDB) {
            // No year is passed, and INITIAL lets the coordinator retry once with a cleaned title.
            viewModel.launchTmdbLookup(TmdbLookupRequest(key, media.name, null, TmdbLookupKind.INITIAL))
        }
    }
    // Null when TMDB is not used, the lookup failed, or the result belongs to another key. Each
    // field then falls back to the catalogue value.
    val tmdb = viewModel.keyedTmdbDetailMetadata?.takeIf { it.key == key }?.metadata
    val showResumeDialog = remember { mutableStateOf<ResumeData?>(null) }
    val playFocusRequester = remember { FocusRequester() }
    val initialPlayFocusRequested = remember { mutableStateOf(false) }
    // Null means still loading. A movie gets an empty map at once, so its loading item never
    // shows.
    val episodes by produceState<Map<String, List<Episode>>?>(null, media) {
        value = if (media.type == MediaType.SERIES) viewModel.getSeriesEpisodes(media) else emptyMap()
    }
    val seasons = episodes.orEmpty().keys.sortedWith(SeasonNumberComparator()).map { it to "Säsong $it" }
    // Reset per media. An empty string means no season has been chosen yet.
    val selectedSeason = remember(media) { mutableStateOf("") }
    // Picks the first season in sorted order once seasons exist. The episode effect below may then
    // replace it with the episode's season.
    if (selectedSeason.value.isEmpty() && seasons.isNotEmpty()) selectedSeason.value = seasons.first().first
    val seasonFocusRequester = remember { FocusRequester() }
    val episodesFocusRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    val seasonListState = rememberLazyListState()
    val detailsListState = rememberLazyListState()
    val density = LocalDensity.current

    // An id that is not numeric becomes 0.
    fun episodeSource(episode: Episode) = MediaSource(
        id = episode.id?.toIntOrNull() ?: 0,
        name = "${media.name} – ${episode.title.orEmpty()}",
        type = MediaType.SERIES,
        icon = media.icon,
        categoryId = media.categoryId,
        extension = episode.containerExtension,
        seriesId = media.id
    )
    // An episode plays with its season as the playlist, so the player offers the next one.
    val playEpisode = { episode: Episode, position: Long ->
        episodePlayedHere.value = true
        onPlay(episodeSource(episode), position, episodes.orEmpty()[selectedSeason.value].orEmpty().map { episodeSource(it) })
    }

    // Item order is the header at 0, the season selector or loading item at 1, then episodes from
    // 2. The series button's scroll to 2 relies on this order.
    LazyColumn(Modifier.fillMaxSize(), state = detailsListState, contentPadding = PaddingValues(32.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                PosterImage(tmdb?.posterUrl ?: media.icon, media.name, ContentScale.Crop, Modifier.width(180.dp))
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(tmdb?.title ?: media.name, style = MaterialTheme.typography.headlineMedium)
                    // Absent parts are dropped. If all are absent, no line is drawn. Example:
                    // 2021, "Drama, Sci-Fi" and 7.84 give "2021  ·  Drama, Sci-Fi  ·  ★ 7.8".
                    listOfNotNull(
                        tmdb?.releaseYear?.toString(),
                        (tmdb?.genres?.joinToString() ?: media.genre)?.takeIf { it.isNotBlank() },
                        (tmdb?.rating?.let { "%.1f".format(it) } ?: media.rating)?.let { "★ $it" }
                    ).joinToString("  ·  ").takeIf { it.isNotEmpty() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                    (tmdb?.overview ?: media.plot)?.let { Text(it, style = MaterialTheme.typography.bodyLarge) }
                    media.director?.takeIf { it.isNotBlank() }?.let { Text("Regi: $it", style = MaterialTheme.typography.bodySmall) }
                    if (media.type == MediaType.MOVIE) {
                        // A movie with more than 10 000 ms saved asks first. Otherwise it plays
                        // from 0 with itself as the only playlist item.
                        Button(
                            onClick = {
                                val saved = viewModel.sessionManager.getPlaybackPosition(media.id.toString())
                                if (saved > 10_000L) showResumeDialog.value = ResumeData(media, null, saved) else onPlay(media, 0L, listOf(media))
                            },
                            modifier = Modifier.focusRequester(playFocusRequester),
                            content = ComposableSingletonsDetailsScreenKt.buttonSpelaFilmLambda
                        )
                    } else {
                        // A series' button takes the focus on to its episodes.
                        Button(
                            onClick = {
                                scope.launch { detailsListState.animateScrollToItem(2); episodesFocusRequester.safeFocus() }
                            },
                            modifier = Modifier.focusRequester(playFocusRequester),
                            content = ComposableSingletonsDetailsScreenKt.buttonAvsnittLambda
                        )
                    }
                    // Keyed on Unit, so it runs each time the header item enters composition. The
                    // flag, remembered outside the item, is shared across those runs.
                    LaunchedEffect(Unit) { PlayFocusRequestEffect(viewModel, playFocusRequester, initialPlayFocusRequested).invoke() }
                }
            }
        }
        if (media.type == MediaType.SERIES) {
            // Only a null map shows the loading item. An empty map shows the selector with no
            // tabs.
            if (episodes == null) {
                item(content = ComposableSingletonsDetailsScreenKt.loadingItemLambda)
            } else {
                item(key = "details_season_selector") {
                    LazyRow(state = seasonListState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(seasons.size) { index ->
                            DetailsSeasonTabItem(seasons, index, selectedSeason.value, seasonFocusRequester, selectedSeason)
                        }
                    }
                }
                // An unknown or empty season key gives no episodes.
                val list = episodes.orEmpty()[selectedSeason.value].orEmpty()
                // The click handler ignores its second argument and always plays from the start.
                val content = EpisodeItemContent(
                    list, viewModel.sessionManager,
                    { episode, _ -> playEpisode(episode, 0L) },
                    showResumeDialog
                )
                // Only the first episode carries episodesFocusRequester, the target of the series
                // button.
                items(list.size) { Box(if (it == 0) Modifier.focusRequester(episodesFocusRequester) else Modifier) { content(this@items, it) } }
            }
            item(content = ComposableSingletonsDetailsScreenKt.spacerItemLambda)
        }
    }
    // The first run sees a null map and returns without clearing episodeToShow, so the episode is
    // applied when the map arrives.
    LaunchedEffect(episodes) {
        val (episodeId, offerResume) = episodeToShow.value ?: return@LaunchedEffect
        // Seasons are searched in map order for an episode whose id string matches. If none
        // matches, episodeToShow stays set.
        val (season, episode) = episodes.orEmpty().firstNotNullOfOrNull { (season, list) ->
            list.firstOrNull { it.id == episodeId.toString() }?.let { season to it }
        } ?: return@LaunchedEffect
        // Cleared so later runs of this effect do not reselect the season.
        episodeToShow.value = null
        selectedSeason.value = season
        val saved = viewModel.sessionManager.getPlaybackPosition(episodeId.toString())
        // Resume is offered only for an episode not started from this screen, and only when more
        // than 10 000 ms are saved.
        if (offerResume && saved > 10_000L) showResumeDialog.value = ResumeData(null, episode, saved)
    }
    // indexOfFirst returns -1 before any season is chosen, and scrolling happens only in TV mode.
    LaunchedEffect(selectedSeason.value, seasons.size) {
        val target = seasons.indexOfFirst { it.first == selectedSeason.value }
        if (target >= 0 && viewModel.isTvMode) ScrollToSeasonEffect(seasonListState, target, seasonFocusRequester, detailsListState, density).invoke()
    }
    // The dialog closes before playing. A movie plays alone, while an episode goes through
    // playEpisode with the current season as its playlist.
    showResumeDialog.value?.let { resume ->
        val play = { position: Long ->
            showResumeDialog.value = null
            resume.movie?.let { onPlay(it, position, listOf(it)) } ?: resume.episode?.let { playEpisode(it, position) }
            Unit
        }
        // Confirming resumes at the saved position, the text button restarts at 0, and dismissing
        // only closes the dialog.
        AlertDialog(
            onDismissRequest = { showResumeDialog.value = null },
            title = ComposableSingletonsDetailsScreenKt.fortsattTittaTextLambda,
            text = ComposableSingletonsDetailsScreenKt.fortsattTittaQuestionLambda,
            confirmButton = { Button(onClick = { play(resume.position) }, content = ComposableSingletonsDetailsScreenKt.buttonFortsattLambda) },
            dismissButton = { TextButton(onClick = { play(0L) }, content = ComposableSingletonsDetailsScreenKt.textButtonBorjaOmLambda) }
        )
    }
}
