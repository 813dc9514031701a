/*
 * Renders one episode row of a lazy list by index and reads the saved playback position and
 * duration from the session manager to show watch progress. A click either fills the shared
 * resume-dialog state or starts playback at once.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mmtv.api.SessionManager
import com.example.mmtv.model.Episode

class EpisodeItemContent(
    private val items: List<Episode>,
    private val sessionManager: SessionManager,
    private val onPlayEpisode: (episode: Episode, fromResumeDialog: Boolean) -> Unit,
    private val showResumeDialog: MutableState<ResumeData?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val episode = items[index]
        val episodeId = episode.id
        // Episodes without an id are treated as having position and duration 0.
        val pos = if (episodeId != null) sessionManager.getPlaybackPosition(episodeId) else 0L
        val dur = if (episodeId != null) sessionManager.getPlaybackDuration(episodeId) else 0L
        EpisodeItem(
            episode = episode,
            episodeNumber = episode.episodeNumber ?: (index + 1),
            watchProgress =
                episodeWatchProgress(
                    position = pos,
                    savedDuration = dur,
                    metadataDuration = episode.info?.duration,
                ),
            onClick = {
                val savedPos = sessionManager.getPlaybackPosition(episode.id ?: "0")
                // Offer to resume only when more than 10 seconds were already watched
                if (savedPos > 10000L) {
                    // Playback does not start here; the episode and saved position are handed over
                    // through the dialog state.
                    showResumeDialog.value = ResumeData(null, episode, savedPos)
                } else {
                    onPlayEpisode(episode, false)
                }
            },
        )
    }
}
