/*
 * Cards for the home screen's rows, plus small helpers that tie each card's focus and click to the
 * view model and to the row it sits in. Both cards draw inside CardFrame, which borders the card
 * while it has focus. HistoryCard keeps a pending press as a coroutine job: a centre-key down or a
 * touch press starts it, and release cancels it and clicks only if the job is still running, so a
 * press held long enough leaves the favourite toggle to the job instead. HomeLiveCard reports its
 * channel id when focused and shows how far the current programme has run.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.mmtv.model.EpgListing
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import com.example.mmtv.ui.theme.focusBorderColor
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The first card of a home row carries the row's focus target. */
@Composable
fun homeRowItemModifier(requesters: Map<String, FocusRequester>, rowKey: String, index: Int): Modifier =
    if (index == 0) requesters[rowKey]?.let { Modifier.focusRequester(it) } ?: Modifier else Modifier

/**
 * getValue throws if the key is missing, so the key must be one of the row keys the map was built
 * from.
 */
fun homeRowListState(states: Map<String, LazyListState>, key: String): LazyListState = states.getValue(key)

/** Focusing a channel card loads its guide, so the card can show what is on. */
fun historyFocusAction(viewModel: MediaViewModel, item: MediaSource): () -> Unit = {
    if (item.type == MediaType.LIVE) viewModel.loadEpgForChannel(item)
}

fun historyClickAction(onMediaClick: (MediaSource) -> Unit, item: MediaSource): () -> Unit = MediaRowClickAction(onMediaClick, item)

fun cardClickAction(onMediaClick: (MediaSource) -> Unit, item: MediaSource): () -> Unit = MediaRowSelectAction(onMediaClick, item)

/**
 * Any card thus loads the guide only for live items; other types do nothing on focus.
 */
fun cardFocusAction(viewModel: MediaViewModel, item: MediaSource): () -> Unit = historyFocusAction(viewModel, item)

/**
 * A landscape card of a watched or favourite item. A press shorter than 650 ms clicks; holding it
 * (touch or the centre key) toggles the favourite instead.
 */
@Composable
fun HistoryCard(
    item: MediaSource,
    viewModel: MediaViewModel,
    modifier: Modifier = Modifier,
    onFocus: () -> Unit = {},
    onClick: (() -> Unit)? = null,
    onFocusAction: (() -> Unit)? = null,
    onClickAction: (() -> Unit)? = null,
    onToggleFavorite: (() -> Unit)? = MediaRowFavoriteToggle(viewModel, item),
) {
    val scope = rememberCoroutineScope()
    // A null job means no press is in progress; the key handler relies on this to start only one
    // press per hold.
    val pressJob = remember { mutableStateOf<Job?>(null) }
    var focused by remember { mutableStateOf(false) }
    // onClick wins over onClickAction; if both are null a click does nothing.
    val click = { (onClick ?: onClickAction)?.invoke() }
    fun press() {
        // The job gets the toggle and the job holder itself, so historyCardFavoriteDelay can see
        // and change the holder while it runs.
        pressJob.value = scope.launch { historyCardFavoriteDelay(onToggleFavorite, pressJob) }
    }
    fun release() {
        // Released before the favourite toggled: an ordinary click.
        pressJob.value?.takeIf { it.isActive }?.let { it.cancel(); pressJob.value = null; click() }
    }
    // Matching the type as well as the id keeps an item of another type that shares this id from
    // starring the card.
    val favorite = viewModel.favorites.any { it.id == item.id && it.type == item.type }
    CardFrame(
        modifier
            .onFocusChanged { state ->
                focused = state.isFocused
                // onFocus runs before onFocusAction on every focus gain, and neither runs on focus
                // loss.
                if (state.isFocused) { onFocus(); onFocusAction?.invoke() }
            }
            .onKeyEvent { event ->
                val select = event.key == Key.DirectionCenter || event.key == Key.Enter
                // KeyDown repeats while the key is held; the null check keeps a repeat from
                // restarting the press and its timer.
                if (select && event.type == KeyEventType.KeyDown && pressJob.value == null) press()
                if (select && event.type == KeyEventType.KeyUp) release()
                // Returning true consumes the centre and Enter keys both down and up, so they do
                // not reach parents; every other key passes on.
                select
            }
            .pointerInput(item) {
                // release runs after tryAwaitRelease whether the pointer lifted or the gesture was
                // cancelled; pointerInput(item) restarts detection when the item changes.
                detectTapGestures(onPress = {
                    press()
                    tryAwaitRelease()
                    release()
                })
            }
            .focusable(),
        focused
    ) {
        Box {
            // Live icons are fitted whole inside the 100 dp box, while other posters are cropped
            // to fill it.
            PosterImage(
                item.icon, item.name, if (item.type == MediaType.LIVE) ContentScale.Fit else ContentScale.Crop,
                Modifier.fillMaxWidth().height(100.dp).clip(RoundedCornerShape(6.dp)).background(Color(0xFF1C2229))
            )
            if (favorite) Text("★", Modifier.align(Alignment.TopEnd).padding(4.dp), color = focusBorderColor)
        }
        Text(item.name, Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A channel with the programme on now and how far it has come. */
@Composable
fun HomeLiveCard(
    media: MediaSource,
    epg: EpgListing?,
    modifier: Modifier = Modifier,
    onFocus: (Int) -> Unit,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    CardFrame(
        modifier
            .onFocusChanged { state ->
                focused = state.isFocused
                // Only focus gain is reported, with the channel's id.
                if (state.isFocused) onFocus(media.id)
            }
            .onKeyEvent { event ->
                (event.key == Key.DirectionCenter || event.key == Key.Enter).also { if (it && event.type == KeyEventType.KeyUp) onClick() }
            }
            .pointerInput(media) { detectTapGestures(onTap = { onClick() }) }
            .focusable(),
        focused
    ) {
        PosterImage(media.icon, media.name, ContentScale.Fit, Modifier.size(64.dp))
        Text(media.name, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(epg?.title ?: "Ingen tablå", style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        val start = epg?.startTimestamp
        val stop = epg?.stopTimestamp
        // stop > start rules out a division by zero or a negative span.
        if (start != null && stop != null && stop > start) {
            // The guide's timestamps are compared in seconds, and now is read at composition, so
            // the bar moves only when the card recomposes.
            val now = System.currentTimeMillis() / 1000L
            LinearProgressIndicator(
                progress = { ((now - start).toFloat() / (stop - start)).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
            )
        }
    }
}

@Composable
private fun CardFrame(modifier: Modifier, focused: Boolean, content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    Column(
        modifier
            .width(200.dp)
            .border(2.dp, if (focused) focusBorderColor else Color.Transparent, shape)
            .background(Color(0xFF161B21), shape)
            .semantics(mergeDescendants = true) {}
            .padding(8.dp)
    ) { content() }
}
