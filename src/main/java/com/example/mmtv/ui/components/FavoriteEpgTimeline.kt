package com.example.mmtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.example.mmtv.model.MediaSource
import com.example.mmtv.ui.FavoriteTimelineStatus
import com.example.mmtv.ui.MediaViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Pixels (dp) per minute of the timeline. */
private const val TIMELINE_DP_PER_MINUTE = 4f

/** The timeline length of [seconds]. */
private fun timelineDp(seconds: Long) = (seconds / 60f * TIMELINE_DP_PER_MINUTE).dp

/** Moves the selection [delta] programmes along the selected row, scrolling the timeline with it. */
internal fun moveProgram(
    timelineRows: List<TimelineRowUi>, selectedChannelIndex: MutableIntState, selectedProgramIndex: MutableIntState,
    focusTimestamp: MutableLongState, density: Density, windowStartTimestamp: Long, timelineViewportWidthPx: MutableIntState,
    horizontalOffsetPx: MutableIntState, timelineWidth: Float, delta: Int,
) {
    val programs = timelineRows.getOrNull(selectedChannelIndex.intValue)?.programs ?: return
    if (programs.isEmpty()) return
    selectedProgramIndex.intValue = (selectedProgramIndex.intValue + delta).coerceIn(0, programs.lastIndex)
    val program = programs[selectedProgramIndex.intValue]
    focusTimestamp.longValue = program.clippedStartTimestamp
    scrollToProgram(program, density, timelineViewportWidthPx, horizontalOffsetPx, timelineWidth)
}

/** Moves the selection [delta] rows, to the programme there that covers the focused time. */
internal fun moveChannel(
    timelineRows: List<TimelineRowUi>, selectedChannelIndex: MutableIntState, focusTimestamp: MutableLongState,
    selectedProgramIndex: MutableIntState, listState: LazyListState, coroutineScope: CoroutineScope, density: Density,
    windowStartTimestamp: Long, timelineViewportWidthPx: MutableIntState, horizontalOffsetPx: MutableIntState,
    timelineWidth: Float, delta: Int,
) {
    if (timelineRows.isEmpty()) return
    selectedChannelIndex.intValue = (selectedChannelIndex.intValue + delta).coerceIn(0, timelineRows.lastIndex)
    val programs = timelineRows[selectedChannelIndex.intValue].programs
    val index = programs.indexOfFirst { it.clippedStartTimestamp <= focusTimestamp.longValue && focusTimestamp.longValue < it.clippedEndTimestamp }
    selectedProgramIndex.intValue = if (index >= 0) index else 0
    coroutineScope.launch { listState.animateScrollToItem(selectedChannelIndex.intValue) }
    programs.getOrNull(selectedProgramIndex.intValue)?.let { scrollToProgram(it, density, timelineViewportWidthPx, horizontalOffsetPx, timelineWidth) }
}

private fun scrollToProgram(program: TimelineProgramUi, density: Density, viewportPx: MutableIntState, offsetPx: MutableIntState, timelineWidth: Float) {
    with(density) {
        val start = program.x.roundToPx()
        val end = (program.x + program.width).roundToPx()
        val maxOffset = (timelineWidth.dp.roundToPx() - viewportPx.intValue).coerceAtLeast(0)
        if (start < offsetPx.intValue) offsetPx.intValue = start.coerceIn(0, maxOffset)
        else if (end > offsetPx.intValue + viewportPx.intValue) offsetPx.intValue = (end - viewportPx.intValue).coerceIn(0, maxOffset)
    }
}

private val timelineRowContent: @Composable (Int, TimelineRowUi, Int, Int, Long) -> Unit = { rowIndex, row, selectedChannel, selectedProgram, horizontalOffsetPx ->
    Row(Modifier.height(56.dp)) {
        Text(row.source.channel.name, Modifier.width(160.dp).padding(8.dp), color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Box(Modifier.weight(1f).height(56.dp)) {
            val offset = with(LocalDensity.current) { horizontalOffsetPx.toInt().toDp() }
            row.programs.forEachIndexed { index, program ->
                val selected = rowIndex == selectedChannel && index == selectedProgram
                Text(
                    program.listing.title.orEmpty(),
                    Modifier
                        .offset(x = program.x - offset)
                        .width(program.width)
                        .height(52.dp)
                        .background(if (selected) MaterialTheme.colorScheme.primary else Color(0xFF1C2229))
                        .padding(6.dp),
                    color = Color.White, maxLines = 2, overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/** One channel row of the timeline, in the compiled form its caller uses (explicit composer). */
internal fun FavoriteTimelineChannelRow(
    rowIndex: Int, row: TimelineRowUi, selectedChannelIndex: Int, selectedProgramIndex: Int, timelineWidth: Float,
    horizontalOffsetPx: Int, nowTimestamp: Long, composer: Composer, changed: Int,
) {
    (timelineRowContent as ComposableLambda).invoke(rowIndex, row, selectedChannelIndex, selectedProgramIndex, horizontalOffsetPx.toLong(), composer, 0)
}

/**
 * The live favourites' programmes side by side on one timeline, from half an hour back to three
 * hours ahead. Arrows move the selection; OK plays the selected row's channel; Back closes.
 */
@Composable
fun FavoriteEpgTimeline(viewModel: MediaViewModel, onChannelSelected: (MediaSource) -> Unit, onDismiss: () -> Unit) {
    val state by viewModel._favoriteTimelineState.collectAsState()
    LaunchedEffect(Unit) { viewModel.prepareFavoriteTimeline() }
    val windowStart = state.windowStartTimestamp
    val timelineWidth = (state.windowEndTimestamp - windowStart) / 60f * TIMELINE_DP_PER_MINUTE
    val rows = state.rows.map { row ->
        TimelineRowUi(row, row.programs.mapNotNull { listing ->
            val start = (listing.startTimestamp ?: return@mapNotNull null).coerceAtLeast(windowStart)
            val end = (listing.stopTimestamp ?: return@mapNotNull null).coerceAtMost(state.windowEndTimestamp)
            if (end <= start) null
            else TimelineProgramUi(listing, start, end, timelineDp(start - windowStart), timelineDp(end - start))
        })
    }
    val selectedChannelIndex = remember { mutableIntStateOf(0) }
    val selectedProgramIndex = remember { mutableIntStateOf(0) }
    val horizontalOffsetPx = remember { mutableIntStateOf(0) }
    val viewportPx = remember { mutableIntStateOf(800) }
    val now = System.currentTimeMillis() / 1000L
    val focusTimestamp = remember { mutableLongStateOf(now) }
    val nowTimestamp = remember { mutableLongStateOf(now) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xF0101418))
            .padding(16.dp)
            .focusRequester(focusRequester)
            .onKeyEvent(
                // Its key handler needs rows: loading, empty or failed, the keys pass on (OK closes it).
                if (rows.isEmpty()) { _ -> false } else FavoriteTimelineKeyHandler(
                    onChannelSelected, rows, onDismiss, selectedChannelIndex, focusTimestamp, selectedProgramIndex, listState, scope,
                    LocalDensity.current, windowStart, viewportPx, horizontalOffsetPx, timelineWidth
                )
            )
            .focusable()
    ) {
        Text("Favoriternas TV-tablå", style = MaterialTheme.typography.titleLarge, color = Color.White)
        when (state.status) {
            FavoriteTimelineStatus.EMPTY -> Text("Inga TV-favoriter ännu.", color = Color.White)
            FavoriteTimelineStatus.ERROR -> Text(state.errorMessage.orEmpty(), color = Color.White)
            FavoriteTimelineStatus.READY -> {
                // A time label at every half hour of the window, scrolled with the programmes.
                val format = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
                val markers = ((windowStart + 1799) / 1800 * 1800..state.windowEndTimestamp step 1800L).map {
                    TimelineMarkerUi(format.format(Date(it * 1000)), timelineDp(it - windowStart))
                }
                Box(Modifier.padding(start = 160.dp).fillMaxWidth().height(24.dp).clipToBounds()) {
                    val offset = with(LocalDensity.current) { horizontalOffsetPx.intValue.toDp() }
                    markers.forEach { Text(it.label, Modifier.offset(x = it.x - offset), color = Color.Gray) }
                }
                LazyColumn(state = listState) {
                    val content = FavoriteTimelineChannelContent(rows, timelineWidth, selectedChannelIndex, selectedProgramIndex, horizontalOffsetPx, nowTimestamp)
                    items(rows.size, FavoriteTimelineItemKey({ _, row -> (row as TimelineRowUi).source.channel.id }, rows), FavoriteTimelineContentType(rows)) {
                        content.invoke(this, it, currentComposer, 0)
                    }
                }
            }
            else -> Text("Laddar...", color = Color.White)
        }
    }
}
