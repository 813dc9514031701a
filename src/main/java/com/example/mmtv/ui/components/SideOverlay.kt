/*
 * Draws the live-TV side overlay as up to three columns side by side: categories, the selected
 * category's channels (only while the overlay state is CHANNELS), and up to six unfinished
 * programmes of the focused channel. SideOverlay keeps its selection and focus in remembered
 * state. Choosing a category stores its index in the view model and loads that category's live
 * items. The channel callback sets the focused channel and loads its EPG, which the programme
 * column then reads from the view model's cache. When the overlay state changes, focus moves into
 * the open column after a scroll and a short pause.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import com.example.mmtv.ui.safeFocus
import kotlinx.coroutines.delay
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.mmtv.model.EpgListing
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import com.example.mmtv.ui.MediaViewModel
import com.example.mmtv.ui.OverlayState
import com.example.mmtv.ui.categoryDisplayTitle
import com.example.mmtv.util.OverlayDiagnostics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The side overlay's category title: the same rule as the VOD tabs'. */
fun overlayCategoryDisplayTitle(title: String, categoryId: String?): String = categoryDisplayTitle(title, categoryId, false)

/** The app's own categories get an icon; the provider's have none. */
fun overlaySystemCategoryIcon(categoryId: String?): ImageVector? = when (categoryId) {
    "ALL_CHANNELS" -> Icons.Default.LiveTv
    "FAVORITES" -> Icons.Default.Star
    else -> null
}

/** Selects category [index] and notes it for the overlay diagnostics. */
fun measuredCategorySelected(viewModel: MediaViewModel, onCategorySelected: (Int) -> Unit, index: Int) {
    // The category is selected before the event is logged.
    onCategorySelected(index)
    OverlayDiagnostics.focusEvent("category_selected", index)
}

@Composable
fun CategoryListItem(title: String, isFocused: Boolean, viewModel: MediaViewModel, itemModifier: Modifier, categoryIcon: ImageVector?, onClick: () -> Unit) {
    // A focused row is tinted with the view model's theme colour at 30% alpha; any other row is
    // transparent.
    Surface(onClick = onClick, modifier = itemModifier.fillMaxWidth(), color = if (isFocused) viewModel.currentThemeColor.copy(alpha = 0.3f) else Color.Transparent) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // When there is no icon, the Row holds only the text, so no 8 dp gap is added.
            categoryIcon?.let { Icon(it, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp)) }
            Text(title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
fun ChannelListItem(item: MediaSource, isSelected: Boolean, isFocused: Boolean, viewModel: MediaViewModel, onClick: () -> Unit, modifier: Modifier) {
    // The current programme is looked up with the time in epoch seconds, taken at composition, so
    // it changes only when the row recomposes.
    val programme = viewModel.getCachedCurrentEpgForId(item.id, System.currentTimeMillis() / 1000L)
    Surface(onClick = onClick, modifier = modifier.fillMaxWidth(), color = if (isSelected) viewModel.currentThemeColor.copy(alpha = 0.3f) else Color.Transparent) {
        Column(Modifier.padding(10.dp)) {
            // A number of 101 and the name "News" give "101  News"; with no number, only the name
            // is shown.
            Text(listOfNotNull(item.serverChannelNumber?.toString(), item.name).joinToString("  "), color = Color.White, maxLines = 1)
            // The second line is left out when there is no cached programme or it has no title.
            programme?.title?.let { Text(it, color = Color.LightGray, style = MaterialTheme.typography.bodySmall, maxLines = 1) }
        }
    }
}

@Composable
fun MiniProgramGuideItem(listing: EpgListing, isCurrent: Boolean, themeColor: Color) {
    // The formatter is remembered so it is not rebuilt on each recomposition; it uses the device
    // locale and a 24-hour clock.
    val format = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    Row(Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Start times are in seconds and are multiplied to milliseconds; a null start is shown as
        // the time of epoch 0 in the device's time zone.
        Text(format.format(Date((listing.startTimestamp ?: 0L) * 1000)), color = if (isCurrent) themeColor else Color.Gray)
        Text(listing.title.orEmpty(), color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun RecentChannelButton(
    source: MediaSource, viewModel: MediaViewModel, historyCardWidth: Float, focusRequester: FocusRequester,
    onFocusAction: () -> Unit, onBlurAction: () -> Unit, onKeyUpAction: (KeyEvent) -> Boolean, onClick: () -> Unit,
) {
    // The preview key handler sees each key before onKeyUpAction, and a focus loss calls
    // onBlurAction.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .width(historyCardWidth.dp)
            .focusRequester(focusRequester)
            .onFocusChanged { if (it.isFocused) onFocusAction() else onBlurAction() }
            .onPreviewKeyEvent(RecentChannelButtonKeyHandler)
            .onKeyEvent(onKeyUpAction),
        color = Color(0xFF1C2229)
    ) { Text(source.name, Modifier.padding(8.dp), color = Color.White, maxLines = 1) }
}

/**
 * The player's side overlay: live categories, the channels of the chosen one and the focused
 * channel's coming programmes. Picking a channel plays it.
 */
@Composable
fun SideOverlay(viewModel: MediaViewModel, overlay: MutableState<OverlayState>, onMediaSelected: (MediaSource) -> Unit) {
    val categories = viewModel.uiState.liveCategories
    // Seeded once from the view model; later changes come only through onCategorySelected.
    val selectedCategory = remember { mutableIntStateOf(viewModel.lastLiveCategoryIndex) }
    val focusedCategory = remember { mutableIntStateOf(selectedCategory.intValue) }
    val categoryFocusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }
    val channelFocusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }
    val focusedChannel = remember { mutableStateOf(viewModel.selectedMedia) }
    // The time is taken once, when the overlay enters composition, and nothing here updates it, so
    // the programme filter keeps using that instant.
    val now = remember { mutableLongStateOf(System.currentTimeMillis() / 1000L) }
    // OverlayState.valueOf throws for a name that is not one of its constants.
    val onOverlayStateChange: (String) -> Unit = { overlay.value = OverlayState.valueOf(it) }
    // The order is local index, then the stored index, then the load; an index past the list's end
    // loads with a null category id.
    val onCategorySelected: (Int) -> Unit = { index ->
        selectedCategory.intValue = index
        viewModel.setLastLiveCategoryIndex(index)
        viewModel.loadItemsForCategory(MediaType.LIVE, categories.getOrNull(index)?.categoryId)
    }
    // Runs once on entry, so the remembered category's items are reloaded.
    LaunchedEffect(Unit) { onCategorySelected(selectedCategory.intValue) }
    val categoryListState = rememberLazyListState()
    val channelListState = rememberLazyListState()
    // An index outside the list gives no channels.
    val channels = categories.getOrNull(selectedCategory.intValue)?.items.orEmpty()
    // The open column takes the focus: the chosen category, or the playing channel (else the first).
    LaunchedEffect(overlay.value, channels.isNotEmpty()) {
        if (overlay.value == OverlayState.CATEGORIES) {
            // The scroll target is clamped: with 5 categories, index 7 scrolls to 4, and an empty
            // list gives 0.
            categoryListState.scrollToItem(selectedCategory.intValue.coerceIn(0, (categories.size - 1).coerceAtLeast(0)))
            delay(60)
            // The requester is looked up by the unclamped index after a 60 ms pause; if none is
            // registered for it, nothing takes focus.
            categoryFocusRequesters[selectedCategory.intValue]?.safeFocus()
        } else if (channels.isNotEmpty()) {
            // A playing channel that is not in this category gives -1, which becomes the first
            // channel.
            val index = channels.indexOfFirst { it.id == viewModel.selectedMedia?.id }.coerceAtLeast(0)
            channelListState.scrollToItem(index)
            delay(60)
            // Channel requesters are keyed by channel id, while category requesters are keyed by
            // index.
            channelFocusRequesters[channels[index].id]?.safeFocus()
        }
    }
    Row(Modifier.fillMaxHeight().background(Color(0xEE101418)).padding(12.dp).focusable(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        LazyColumn(Modifier.width(220.dp), categoryListState) {
            val content = CategoryItem(categories, categoryFocusRequesters, viewModel, onCategorySelected, onOverlayStateChange, focusedCategory)
            items(categories.size, CategoryItemKey({ index, _ -> index }, categories), CategoryContentType(categories)) { content(this, it) }
        }
        // The channel column is composed only in the CHANNELS state, so in CATEGORIES only the
        // category and programme columns show.
        if (overlay.value == OverlayState.CHANNELS) {
            LazyColumn(Modifier.width(260.dp), channelListState) {
                val content = ChannelListItemContent(channels, channelFocusRequesters, viewModel, { focusedChannel.value = it; viewModel.loadEpgForChannel(it) }, onOverlayStateChange, true, onMediaSelected)
                // Rows are keyed by channel id, so a row keeps its identity when the list's order
                // changes.
                items(channels.size, ChannelListItemKeyFn({ _, item -> (item as MediaSource).id }, channels), ChannelListItemTypeFn(channels)) { content.invoke(this, it) }
            }
        }
        Column(Modifier.width(260.dp)) {
            // Only programmes that stop after the captured time are kept, and a null stop counts
            // as 0, so those are dropped. With 10 cached listings and 3 already ended, the first 6
            // of the remaining 7 are shown.
            val listings = focusedChannel.value?.let { viewModel.getCachedFullEpgForId(it.id) }.orEmpty()
                .filter { (it.stopTimestamp ?: 0L) > now.longValue }.take(6)
            LazyColumn {
                // These rows are keyed by position, unlike the channel rows.
                items(listings.size, MiniEpgItemKey({ index, _ -> index }, listings), MiniEpgContentType(listings)) { SideOverlayItemContent(listings, viewModel, now, it) }
            }
        }
    }
}
