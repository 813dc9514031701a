/*
 * Draws a full-screen TV programme guide in Compose: a preview panel at the top, a clock bar, a
 * half-hour time header, one row per channel and a vertical line marking the current time. EpgGrid
 * owns the shared state: a ticking nowSeconds, a start time fixed when the grid opens, one
 * ScrollState used by the header and by every row's programme strip, and the focus requester,
 * selected listing and selected source that feed the preview. Each EpgRow takes the channel's
 * cached listings from MediaViewModel, clips them to a seven-hour window and lays them out as
 * ProgramBlocks on one scale of 4 dp per minute. Focusing a block reports its listing upward, and
 * clicking any part of a row selects that channel.
 */
package com.example.mmtv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.mmtv.model.EpgListing
import com.example.mmtv.model.MediaSource
import com.example.mmtv.ui.MediaViewModel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Shows the listing and channel chosen in the grid. With no listing it falls back to the channel
 * name or a prompt, so it renders for any mix of null arguments.
 */
@Composable
fun EpgPreviewSection(
    listing: EpgListing?,
    source: MediaSource?
) {
    // The height is fixed at 170 dp. The preview Surface takes that height with a 16:9 width, and
    // the text column gets the remaining width through weight.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(170.dp)
            .background(Color(0xFF0A0A0A))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Vänster: förhandsvisningsruta med kanallogotyp
        Surface(
            modifier = Modifier
                .aspectRatio(16f / 9f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(6.dp))
                .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(6.dp)),
            color = Color.Black
        ) {
            // The logo and the placeholder are stacked in one centred box, so the play icon needs
            // no positioning of its own and is drawn over the empty image when there is no icon.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Kanallogotyp
                AsyncImage(
                    model = source?.icon,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().padding(20.dp),
                    contentScale = ContentScale.Fit
                )
                
                // Om vi inte har en logga, visa en play-ikon som placeholder
                if (source?.icon == null) {
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = Color.Gray.copy(alpha = 0.3f)
                    )
                }
            }
        }

        // Höger: Utökad information (Textbeskrivning)
        Column(modifier = Modifier.weight(1f)) {
            if (listing != null) {
                // Programtitel - Mer framträdande
                Text(
                    text = listing.title ?: "",
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                
                val formatter = remember { DateTimeFormatter.ofPattern("HH:mm") }
                // A missing timestamp falls back to 0, which formats as the epoch instant in the
                // system zone instead of failing.
                val start = Instant.ofEpochSecond(listing.startTimestamp ?: 0).atZone(ZoneId.systemDefault()).toLocalTime()
                val end = Instant.ofEpochSecond(listing.stopTimestamp ?: 0).atZone(ZoneId.systemDefault()).toLocalTime()
                // Whole minutes by Long division of the seconds difference: 3,600 s gives 60 min,
                // and so does 3,659 s. If only the stop time is missing, the result is negative.
                val durationMin = ((listing.stopTimestamp ?: 0) - (listing.startTimestamp ?: 0)) / 60
                
                // Tid och varaktighet
                Row(
                    modifier = Modifier.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "${start.format(formatter)} - ${end.format(formatter)}",
                        color = Color(0xFF64B5F6),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = "${durationMin} min",
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodySmall
                    )
                    
                    // Om det finns en kanal tillgänglig
                    if (source != null) {
                        Spacer(Modifier.width(12.dp))
                        Text(
                            text = source.name,
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                
                Spacer(Modifier.height(4.dp))
                
                // Beskrivning
                Text(
                    text = listing.description ?: "Ingen beskrivning tillgänglig.",
                    color = Color.LightGray,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            } else {
                Text(
                    text = source?.name ?: "Välj ett program",
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = "Ingen information tillgänglig",
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

@Composable
fun EpgGrid(
    channels: List<MediaSource>,
    viewModel: MediaViewModel,
    onChannelSelected: (MediaSource) -> Unit,
    onClose: () -> Unit
) {
    // Intercepts the system back press while the guide is in composition and routes it to onClose.
    BackHandler { onClose() }

    val turquoise = Color(0xFF1E88E5)
    
    // Uppdatera nu-tiden var 10:e sekund för realtidsmarkören
    var nowSeconds by remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    // Ticks while the grid is composed, and the loop ends when the effect's coroutine is cancelled
    // as the grid leaves composition. Each change recomposes the clock, the current-half-hour
    // highlight and the now line.
    LaunchedEffect(Unit) {
        nowSeconds = System.currentTimeMillis() / 1000
        while(true) {
            delay(10000) // Uppdatera var 10:e sekund
            nowSeconds = System.currentTimeMillis() / 1000
        }
    }

    val density = LocalDensity.current
    // Kept as a state holder as well as a delegate, because the holder itself is handed to every
    // row item while this function reads it through selectedListing for the preview.
    val selectedListingState = remember { mutableStateOf<EpgListing?>(null) }
    val selectedListing by selectedListingState
    var selectedSource by remember { mutableStateOf<MediaSource?>(null) }
    val focusedChannel = remember { mutableStateOf<MediaSource?>(null) }
    val scope = rememberCoroutineScope()
    
    // One ScrollState serves the time header and every programme strip. Because all of them share
    // it, their horizontal offsets are always equal, and the now line subtracts the same value.
    val scrollState = rememberScrollState()
    val listState = rememberLazyListState()
    
    // Uppdatera endast basen när rutnätet öppnas, och sedan hålla den stabil
    val startTimestampBase = remember {
        val now = nowSeconds
        // Rounds down to a multiple of 1,800 s and then steps back one half hour. With nowSeconds
        // = 10,000 this gives 9,000 and then a base of 7,200. The remember block has no keys, so
        // the base stays fixed while nowSeconds keeps ticking.
        val alignedToHalfHour = (now / 1800) * 1800
        alignedToHalfHour - 1800 // Start 30 min tillbaka
    }

    val timeFormatter = remember { DateTimeFormatter.ofPattern("HH:mm") }
    val dateFormatter = remember { DateTimeFormatter.ofPattern("EEEE d MMMM", Locale("sv", "SE")) }
    
    val gridFocusRequester = remember { FocusRequester() }
    val headerHeight = 32.dp
    // Seven hours matches the 7 × 3,600 s window that each row filters to. totalHalfHours gives 14
    // header columns of colWidth, 1,680 dp in total.
    val epgWindowHours = 7 
    val totalHalfHours = epgWindowHours * 2
    val colWidth = 120.dp
    // Dp per minute. colWidth must equal 30 × dpPerMinute (120 dp) so header columns line up with program
    // blocks and the "now" line.
    val dpPerMinute = 4f

    LaunchedEffect(Unit) {
        // Resets the shared horizontal offset to zero, so the grid opens with the base half hour
        // at the left edge of the strip.
        scrollState.scrollTo(with(density) { 0.dp.toPx() }.toInt()) // Starta vid rutnätets början
        // indexOfFirst returns -1 when selectedMedia is null or not in the list, and coerceAtLeast
        // turns that into 0. The scroll is skipped for index 0 because the list already starts
        // there.
        val idx = channels.indexOfFirst { viewModel.selectedMedia?.id == it.id }.coerceAtLeast(0)
        if (idx > 0) listState.scrollToItem(idx)
        
        // Gives the playing channel's row time to compose and attach gridFocusRequester before
        // focus is requested.
        delay(300)
        gridFocusRequester.requestFocus()
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF050505))
    ) {
        // --- PREVIEW AT TOP ---
        EpgPreviewSection(
            listing = selectedListing,
            source = selectedSource
        )

        // 1. HEADER: Datum och klockslag
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(34.dp)
                .background(Brush.verticalGradient(listOf(Color(0xFF1A1A1A), Color(0xFF000000))))
                .padding(horizontal = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The date and the clock read nowSeconds, so they refresh on the 10-second tick. The
            // date is formatted with the Swedish locale from dateFormatter and then upper-cased.
            Text(
                text = Instant.ofEpochSecond(nowSeconds)
                    .atZone(ZoneId.systemDefault())
                    .format(dateFormatter).uppercase(),
                style = MaterialTheme.typography.labelSmall,
                color = Color.Gray,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
            Spacer(Modifier.weight(1f))
            Text(
                text = Instant.ofEpochSecond(nowSeconds)
                    .atZone(ZoneId.systemDefault())
                    .format(timeFormatter),
                style = MaterialTheme.typography.labelLarge,
                color = turquoise,
                fontWeight = FontWeight.Black
            )
        }

        // The time header starts with a 260 dp cell as wide as the channel cells, so the half-hour
        // labels start at the same x as the programme strips.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(headerHeight)
                .background(Color(0xFF0F0F0F)),
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .width(260.dp)
                    .fillMaxHeight()
                    .background(Color.Black),
                contentAlignment = Alignment.Center
            ) {
                Text("KANALER", fontSize = 10.sp, color = Color.DarkGray, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
            }

            // Scrolling by gesture is disabled, so this strip moves only when the shared
            // ScrollState is changed in code, in step with the rows.
            Row(
                modifier = Modifier.horizontalScroll(scrollState, enabled = false),
                verticalAlignment = Alignment.Top
            ) {
                for (i in 0 until totalHalfHours) {
                    // Column i starts at base + i × 1,800 s. With a base of 7,200, column 2 starts
                    // at 10,800.
                    val time = startTimestampBase + (i * 1800)
                    val inst = Instant.ofEpochSecond(time)
                    val zonedTime = inst.atZone(ZoneId.systemDefault()).toLocalTime()
                    
                    // Markera om detta är den aktuella halvtimmen
                    val isCurrentHalfHour = nowSeconds >= time && nowSeconds < time + 1800
                    
                    // The half-open ranges do not overlap, so at most one column is highlighted.
                    // Right after opening it is column 1, because the base lies one half hour
                    // back.
                    Box(
                        modifier = Modifier
                            .width(colWidth)
                            .fillMaxHeight()
                            .border(0.5.dp, Color.White.copy(alpha = 0.05f)),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            text = zonedTime.format(timeFormatter),
                            modifier = Modifier.padding(start = 12.dp),
                            fontSize = 12.sp,
                            color = if (isCurrentHalfHour) turquoise else Color.Gray,
                            fontWeight = if (isCurrentHalfHour) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }

        // 2. KRONOMETER-RADER / MAIN CONTENT
        Box(modifier = Modifier.fillMaxSize()) {
            // The rows and the now-line Canvas are stacked in one Box, so the line is drawn over
            // the programme strips.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState
            ) {
                // Channel ids must be unique, because LazyColumn rejects duplicate keys. The row of
                // the playing channel, which the list scrolls to, takes the initial focus.
                items(channels.size, EpgGridItemKey({ _, ch -> ch.id }, channels), EpgGridItemContentType(channels)) { idx ->
                    EpgGridItemContent(
                        idx, channels, viewModel, startTimestampBase, turquoise, dpPerMinute, scrollState, gridFocusRequester,
                        onChannelSelected = {
                            selectedSource = it
                            onChannelSelected(it)
                        },
                        scope, density, selectedListingState, focusedChannel
                    )
                }
            }

            // Linjen för "NU"
            Canvas(modifier = Modifier
                .fillMaxSize()
                .padding(start = 260.dp)
            ) {
                // The "now" line uses the same scale as the rows: minutes since the base × dpPerMinute
                // dp. For example, 45 min past the base is 180 dp, which at a density of 2.0 is
                // 360 px. The shared scroll offset is then subtracted.
                val diffSec = (nowSeconds - startTimestampBase).toFloat()
                val offsetDp = (diffSec / 60f) * dpPerMinute // 4 dp per minut
                // The density converts dp to pixels before scrollState.value is subtracted,
                // because the scroll value is already in pixels.
                val offsetPx = offsetDp * density.density - scrollState.value
                
                // The line is drawn only while it falls inside the canvas. Once the current time
                // scrolls off to the left or lies past the right edge, nothing is drawn.
                if (offsetPx >= 0 && offsetPx < size.width) {
                    drawLine(
                        color = turquoise.copy(alpha = 0.4f),
                        start = Offset(offsetPx, 0f),
                        end = Offset(offsetPx, size.height),
                        strokeWidth = 1.dp.toPx()
                    )
                }
            }
        }
    }
}

/**
 * Reads the channel's listings from the view model at each composition and keeps only those
 * overlapping the seven-hour window from startTimestamp. The strip scrolls with the shared state
 * passed in, so rows stay aligned with the header.
 */
@Composable
fun EpgRow(
    index: Int,
    channel: MediaSource,
    viewModel: MediaViewModel,
    startTimestamp: Long,
    turquoise: Color,
    dpPerMinute: Float,
    horizontalScrollState: ScrollState,
    gridFocusRequester: FocusRequester?,
    onChannelSelected: (MediaSource) -> Unit,
    onProgramFocused: (EpgListing?) -> Unit
) {
    val allListings = viewModel.getCachedFullEpgForId(channel.id)
    val tileIconUrl = channel.icon
    val now = System.currentTimeMillis() / 1000L
    // 7 × 3,600 s matches the grid's epgWindowHours, so a row's window ends where the header's 14
    // columns end.
    val endTimestamp = startTimestamp + (7 * 3600)
    
    // A listing stays when it ends after the window start and starts before the window end. A
    // missing timestamp counts as 0, so a listing without a stop time is dropped. The filter is
    // rerun only when allListings changes.
    val listings = remember(allListings) {
        allListings.filter { 
            (it.stopTimestamp ?: 0L) > startTimestamp && 
            (it.startTimestamp ?: 0L) < endTimestamp
        }
    }

    var isFocused by remember { mutableStateOf(false) }

    // This handler is shared by the channel cell and every ProgramBlock, so clicking any programme
    // selects this channel rather than a specific listing.
    val onRowClick = remember(channel, onChannelSelected) { { onChannelSelected(channel) } }
    // On focus, the row reports the listing airing at now, taken from the unfiltered list and
    // matched with inclusive bounds at both ends. If none matches, nothing is reported.
    val onFocusChange = remember(allListings, now, onProgramFocused) { { state: FocusState ->
        isFocused = state.isFocused
        if (state.isFocused) {
            val current = allListings.firstOrNull { (it.startTimestamp ?: 0L) <= now && now <= (it.stopTimestamp ?: 0L) }
            current?.let(onProgramFocused)
        }
    } }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .border(0.5.dp, Color.White.copy(alpha = 0.03f)),
        verticalAlignment = Alignment.Top
    ) {
        // Kanal info
        Surface(
            onClick = onRowClick,
            modifier = Modifier
                .width(260.dp)
                .fillMaxHeight()
                .then(if (gridFocusRequester != null) Modifier.focusRequester(gridFocusRequester) else Modifier)
                .onFocusChanged(onFocusChange),
            color = if (isFocused) turquoise.copy(alpha = 0.15f) else Color.Black
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Kanalnummer
                Text(
                    text = index.toString(),
                    fontSize = 11.sp,
                    modifier = Modifier.width(24.dp),
                    color = if (isFocused) Color.White else Color.Gray,
                    fontWeight = FontWeight.Bold
                )
                
                // Logga
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(Color.White.copy(alpha = 0.03f))
                        .padding(3.dp),
                    contentAlignment = Alignment.Center
                ) {
                    AsyncImage(
                        model = tileIconUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                    // As in the preview, the TV icon is drawn over the empty image when the
                    // channel has no icon URL.
                    if (tileIconUrl == null) {
                        Icon(
                            Icons.Default.Tv, 
                            contentDescription = null, 
                            tint = Color.DarkGray, 
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
                
                Spacer(Modifier.width(10.dp))
                
                // Kanalnamn
                Text(
                    text = channel.name,
                    fontSize = 13.sp,
                    color = Color.White,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // Program: horisontellt scrollbara med gemensam ScrollState
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .horizontalScroll(horizontalScrollState, enabled = false)
                .background(Color(0xFF080808)),
            verticalAlignment = Alignment.Top
        ) {
            // The 2,000 dp placeholder is wider than the 1,680 dp of header columns, so an empty
            // row still spans the whole scrolled area.
            if (listings.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(2000.dp), // Tillräckligt brett för att fylla skärmen vid scroll
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        "Ingen programinfo", 
                        modifier = Modifier.padding(16.dp), 
                        color = Color.DarkGray, 
                        fontSize = 12.sp
                    )
                }
            } else {
                // End of the last block laid; a gap after it stays empty so blocks keep their times.
                var laidUntil = startTimestamp
                // Placement follows list order: each block starts where the previous one ended,
                // plus any gap, so the listings must be in start order. If a listing starts before
                // laidUntil, no spacer is added and it follows directly after the previous block.
                listings.forEach { listing ->
                    val lStart = listing.startTimestamp ?: 0L
                    val lEnd = listing.stopTimestamp ?: 0L
                    
                    // Skips a listing that has already ended by the window start.
                    if (lEnd <= startTimestamp) return@forEach
                    
                    // A listing that began before the window is clipped to the window start, so
                    // its block begins at the left edge. With a base of 7,200, a listing from
                    // 6,000 to 9,000 gets 1,800 s, which is 30 min or 120 dp.
                    val effectiveStart = if (lStart < startTimestamp) startTimestamp else lStart
                    // durationSec / 60 is Long division, so partial minutes are cut off: 1,799 s
                    // gives 29 min and 116 dp.
                    val durationSec = lEnd - effectiveStart
                    
                    // Hela minuter gånger dpPerMinute
                    val width = (durationSec / 60 * dpPerMinute).dp
                    // At 4 dp per minute, any block of one minute or more is 4 dp or wider. This
                    // only drops listings shorter than a minute after clipping.
                    if (width > 1.dp) {
                        // Gap example: the previous block ended at base + 3,600 and this one
                        // starts at base + 4,500, so 900 s become 15 min and a 60 dp spacer, which
                        // keeps the block under its time column.
                        if (effectiveStart > laidUntil) Spacer(Modifier.width(((effectiveStart - laidUntil) / 60 * dpPerMinute).dp))
                        // laidUntil takes the listing's real end time, and the next gap is
                        // measured from it.
                        laidUntil = lEnd
                        ProgramBlock(
                            epg = listing,
                            width = width,
                            turquoise = turquoise,
                            onFocused = onProgramFocused,
                            onClick = onRowClick
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one listing as a focusable tile. Focus takes priority over the live state for the fill,
 * the border and the text colour, and gaining focus reports the listing through onFocused.
 */
@Composable
fun ProgramBlock(
    epg: EpgListing,
    width: Dp,
    turquoise: Color,
    modifier: Modifier = Modifier,
    onFocused: (EpgListing) -> Unit,
    onClick: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    // The live state is computed from the clock at composition time. The block has no timer of its
    // own, so its live look and progress update only when it recomposes.
    val nowSec = System.currentTimeMillis() / 1000L
    val progStart = epg.startTimestamp ?: 0L
    val progEnd = epg.stopTimestamp ?: 0L
    // Live means start ≤ now < end, so a block stops counting as live at its exact stop second.
    val isLive = progStart <= nowSec && progEnd > nowSec
    val onFocus = remember(epg, onFocused) { { state: FocusState ->
        isFocused = state.isFocused
        if (state.isFocused) onFocused(epg)
    } }
    
    Surface(
        onClick = onClick,
        modifier = modifier
            .width(width)
            .fillMaxHeight()
            .padding(0.5.dp) // Minimalt avstånd
            .onFocusChanged(onFocus),
        color = if (isFocused) turquoise.copy(alpha = 0.3f) else if (isLive) Color.White.copy(alpha = 0.04f) else Color.Transparent,
        shape = RoundedCornerShape(1.dp),
        border = if (isFocused) BorderStroke(1.5.dp, turquoise.copy(alpha = 0.7f)) else BorderStroke(0.5.dp, Color.White.copy(alpha = 0.05f))
    ) {
        Box(modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp)) {
            val textColor = if (isFocused) Color.White else if (isLive) turquoise else Color.White.copy(alpha = 0.7f)
            val fontWeight = if (isLive || isFocused) FontWeight.Bold else FontWeight.Normal

            Text(
                text = epg.title ?: "Inget namn",
                modifier = Modifier.align(Alignment.TopStart),
                fontSize = 12.sp,
                color = textColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = fontWeight
            )
            
            // Starttid (Visar alltid om det finns plats)
            if (width > 80.dp) {
                val timeFormatter = remember { DateTimeFormatter.ofPattern("HH:mm") }
                // Shows the listing's own start time, not the clipped one, so a block cut at the
                // window edge can show a time earlier than the window. At 4 dp per minute, the 80
                // dp threshold means more than 20 minutes.
                val progTime = Instant.ofEpochSecond(progStart).atZone(ZoneId.systemDefault()).toLocalTime()
                Text(
                    text = progTime.format(timeFormatter),
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(bottom = if (isLive && width > 100.dp) 6.dp else 0.dp),
                    fontSize = 10.sp,
                    color = if (isFocused) Color.White.copy(alpha = 0.6f) else Color.Gray
                )
            }
            
            // Pågående: Om bredden tillåter, visa progress
            if (isLive && width > 100.dp) {
                // The progress bar appears only above 100 dp, that is, more than 25 minutes wide,
                // and the start time above is lifted 6 dp to clear it.
                val elapsed = (nowSec - progStart).toFloat()
                val duration = (progEnd - progStart).toFloat()
                // duration is positive here, because isLive requires progEnd > nowSec ≥ progStart.
                // Example: 1,200 s elapsed of 3,600 gives 0.33, so a third of the bar is filled.
                val progress = (elapsed / duration)
                
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .clip(RoundedCornerShape(1.dp))
                        .background(Color.White.copy(alpha = 0.1f))
                        .align(Alignment.BottomStart)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .background(if (isFocused) Color.White else turquoise)
                    )
                }
            }
        }
    }
}
