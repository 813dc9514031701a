package com.example.mmtv.repository

import com.example.mmtv.database.MediaEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Registers one normalized XMLTV variant against its target channels.
 */
fun registerExternalEpgTarget(
    targetsByVariant: MutableMap<String, MutableList<MediaEntity>>,
    variant: String,
    channel: MediaEntity,
) {
    // An empty variant is skipped, so it never becomes a lookup key.
    if (variant.isEmpty()) return
    val targets = targetsByVariant.getOrPut(variant) { mutableListOf() }
    // The same id and type means the same channel, so registering it again leaves the list
    // unchanged.
    if (targets.none { it.id == channel.id && it.type == channel.type }) {
        targets += channel
    }
}

/**
 * Returns the targets of the first variant that has any registered, in registration order,
 * de-duplicated by [externalEpgTargetId].
 */
fun resolveExternalEpgTargets(
    xmlVariants: List<String>,
    targetsByVariant: Map<String, List<MediaEntity>>,
): List<MediaEntity> {
    // Only the first variant with a list counts; later variants are never merged in.
    val targets = xmlVariants.firstNotNullOfOrNull { targetsByVariant[it] }.orEmpty()
    return targets
        .distinctBy { it.externalEpgTargetId() }
}

/** Stable target identity: normalized XMLTV id when present, stream id otherwise. */
fun MediaEntity.externalEpgTargetId(): String = epgId?.takeIf(String::isNotBlank) ?: "stream:$id"

/**
 * Classic Xtream timeshift URL builder: `{host}/timeshift/{user}/{pass}/{durationMinutes}/{YYYY-MM-DD:HH-mm}/{streamId}.ts`.
 */
fun buildVerifiedCatchupUrl(
    host: String,
    user: String,
    pass: String,
    streamId: Int,
    startTimestamp: Long,
    durationMinutes: Long,
): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
    // Slots use the device's default zone, so one timestamp can give different paths.
    sdf.timeZone = TimeZone.getDefault()
    // startTimestamp is in seconds; multiplying by 1000 gives the milliseconds Date expects.
    val dateString = sdf.format(Date(startTimestamp * 1000))
    return "$host/timeshift/$user/$pass/$durationMinutes/$dateString/$streamId.ts"
}
