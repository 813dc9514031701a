/*
 * Lays out the home screen: a top bar of section buttons, then a one-column lazy grid where each
 * row adds a title item and a horizontal LazyRow of cards. Which rows appear comes from view-model
 * data, and the resulting row keys drive each row's focus requester, scroll state and grid index.
 * A preview key handler on the grid gets all of these, together with the shared focused-row key
 * and a job slot, so it can move focus between rows. Cards write the focused-row key when they
 * gain focus, and the scroll-to-top effect reads it.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import kotlinx.coroutines.Job

/** The start screen: the top bar with the app's sections, then the home rows. */
@Composable
fun HomeScreen(
    viewModel: MediaViewModel,
    topBarHomeFocusRequester: FocusRequester,
    sections: List<Pair<String, String>>,
    onNavigate: (String) -> Unit,
    onMediaClick: (MediaSource) -> Unit,
) {
    val history = viewModel.uiState.history
    val live = viewModel.homeLiveChannels
    // Live favourites are dropped, so the favourites row shows only non-live items.
    val favorites = viewModel.favorites.filter { it.type != MediaType.LIVE }
    // recentlyAdded is a flow; collecting it here recomposes the screen whenever it emits.
    val recent by viewModel.recentlyAdded.collectAsState()
    // The rows shown, in order; a row without items is left out.
    val rows = buildList {
        if (history.isNotEmpty()) add("continue" to "Fortsätt titta")
        if (live.isNotEmpty()) add("live" to "Live just nu")
        if (viewModel.discoveryMovies.isNotEmpty()) add("discovery_movies" to "Filmer att upptäcka")
        if (viewModel.discoverySeries.isNotEmpty()) add("discovery_series" to "Serier att upptäcka")
        if (favorites.isNotEmpty()) add("favorites" to "Favoriter")
        if (recent.isNotEmpty()) add("recent" to "Nyligen tillagda")
    }
    val rowKeys = rows.map { it.first }
    val homeGridState = rememberLazyGridState()
    val homeFocusScope = rememberCoroutineScope()
    // Stays empty until a card in some row gains focus and writes its row key here.
    val focusedHomeRowKey = remember { mutableStateOf("") }
    val verticalFocusJob = remember { mutableStateOf<Job?>(null) }
    // Keyed on rowKeys, so a change in the set or order of rows creates fresh requesters for every
    // row.
    val homeRowFocusRequesters = remember(rowKeys) { rowKeys.associateWith { FocusRequester() } }
    // One horizontal scroll state per row key keeps each row's position while the grid recomposes.
    val homeRowListStates: Map<String, LazyListState> = rowKeys.associateWith { rememberLazyListState() }
    // Each row is preceded by its title item, so row i is grid item i*2+1: with rows continue and
    // live, continue is item 1 and live item 3, their titles 0 and 2.
    val homeRowAnchors = rowKeys.withIndex().associate { (i, key) -> key to i * 2 + 1 }
    // Minus one stands for no live channel, both for the focused and the presented id.
    val focusedLiveId = remember { mutableIntStateOf(-1) }
    val presentedLiveId = remember { mutableIntStateOf(-1) }
    // Seconds, to match the guide's timestamps, and reset whenever the live list changes.
    val currentTime = remember(live) { mutableLongStateOf(System.currentTimeMillis() / 1000L) }
    val focusManager = LocalFocusManager.current
    // Rows load one by one, and the grid keeps its first item in view when rows come in above it:
    // while the focus is not in the rows, a new first row shows the grid from the top.
    LaunchedEffect(rowKeys.firstOrNull()) { if (focusedHomeRowKey.value.isEmpty()) homeGridState.scrollToItem(0) }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 24.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The Home button does nothing on click; it only carries the top bar's focus
            // requester, which the back key handler also gets.
            TextButton(onClick = {}, modifier = Modifier.focusRequester(topBarHomeFocusRequester)) {
                Text("Hem", fontWeight = FontWeight.Bold)
            }
            sections.forEach { (route, label) -> TextButton(onClick = { onNavigate(route) }) { Text(label) } }
            if (viewModel.uiState.isLoading) Text("Laddar...", Modifier.padding(8.dp))
        }
        // A single fixed column gives a vertically lazy list whose items can be scrolled to by
        // index, which the anchors rely on.
        LazyVerticalGrid(
            columns = GridCells.Fixed(1),
            state = homeGridState,
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier
                .onPreviewKeyEvent(
                    HomeRowKeyNavigator(rowKeys, homeRowAnchors, homeGridState, homeFocusScope, focusedHomeRowKey, homeRowListStates, verticalFocusJob, homeRowFocusRequesters)
                )
                .onKeyEvent(TopBarBackKeyHandler(topBarHomeFocusRequester, focusManager))
        ) {
            rows.forEach { (key, title) ->
                item(key = "$key-title") { Text(title, style = MaterialTheme.typography.titleMedium) }
                item(key = key) {
                    // Discovery, favourites and recent cards record their row through this;
                    // continue and live content get focusedHomeRowKey directly.
                    val onRowFocused = { focusedHomeRowKey.value = key }
                    val state = homeRowListStates.getValue(key)
                    LazyRow(state = state, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        when (key) {
                            "continue" -> {
                                val content = ContinueItemContent(history, viewModel, onMediaClick, homeRowFocusRequesters, focusedHomeRowKey)
                                // Keys are built from type and id, so an item appearing twice in
                                // one row would give a duplicate key, which LazyRow rejects.
                                items(history.size, ContinueItemKey({ _, item -> itemKey(item) }, history), ContinueItemContentType(history)) { content.invoke(this, it) }
                            }
                            "live" -> {
                                val content = LiveItemContent(live, viewModel, onMediaClick, currentTime, homeRowFocusRequesters, focusedLiveId, presentedLiveId, focusedHomeRowKey)
                                // Live entries wrap their channel, so the key comes from the
                                // wrapped media.
                                items(live.size, LiveItemKey({ _, item -> itemKey((item as HomeLiveChannel).media) }, live), LiveItemContentType(live)) { content.invoke(this, it) }
                            }
                            "discovery_movies", "discovery_series" -> {
                                val list = if (key == "discovery_movies") viewModel.discoveryMovies else viewModel.discoverySeries
                                val content = DiscoveryMediaRowItem(list, viewModel, homeRowFocusRequesters[key], onRowFocused, onMediaClick)
                                items(list.size, DiscoveryMediaRowKey({ _, item -> itemKey(item.media) }, list), DiscoveryMediaRowContentType(list)) { content(this, it) }
                            }
                            else -> {
                                val list = if (key == "favorites") favorites else recent
                                // The flag is true only for the favourites row, so the same
                                // content builder serves both rows.
                                val content = mediaRowItemContent(list, homeRowFocusRequesters[key], key == "favorites", viewModel, onRowFocused, onMediaClick)
                                items(list.size, MediaRowItemKey({ _, item -> itemKey(item as MediaSource) }, list), MediaRowItemContentType(list), content)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Joining type and id gives a channel and a film with the same id different keys; anything other
 * than a MediaSource throws on the cast, so callers unwrap their items first.
 */
private fun itemKey(item: Any): Any = (item as MediaSource).let { "${it.type}-${it.id}" }
