package com.example.mmtv.repository

internal suspend fun MediaRepository.lookupIconForChannel(epgId: String?, channelName: String?): String? {
    // The epgId is used as the cache key when present, so calls that share an epgId share one
    // result whatever name they pass. If both values are null, nothing is looked up or cached.
    val cacheKey = epgId ?: channelName ?: return null
    if (iconCache.containsKey(cacheKey)) return iconCache[cacheKey]

    val allLocal = getPiconFileMap()

    var resolvedIcon: String? = null

    // 1. Try Local Picon by channel name
    if (session.useLocalPicons && channelName != null) {
        val variants = getSearchVariants(channelName)
        for (v in variants) {
            val p = findLocalPath(allLocal, v)
            if (p != null) {
                resolvedIcon = p
                break
            }
        }
    }

    // 2. Try Local Picon by epgId stem
    if (session.useLocalPicons && resolvedIcon == null && epgId != null) {
        // Stem example: "SVT1.se" becomes "svt1", so the variants tried are svt1, svt1se and
        // svt1sweden.
        val idPart = epgId.lowercase().substringBefore(".").replace(Regex("[^a-z0-9]"), "")
        if (idPart.isNotEmpty()) {
            val variants = listOf(idPart, "${idPart}se", "${idPart}sweden")
            for (v in variants) {
                val p = findLocalPath(allLocal, v)
                if (p != null) {
                    resolvedIcon = p
                    break
                }
            }
        }
    }

    // 3. Try DB Picon entry by channel name
    if (resolvedIcon == null && channelName != null) {
        val variants = getSearchVariants(channelName)
        for (v in variants) {
            val entity = mediaDao.getPiconByName(v)
            if (entity != null && entity.url.isNotBlank()) {
                resolvedIcon = entity.url
                break
            }
        }
    }

    // 4. Try DB Picon entry by epgId stem
    if (resolvedIcon == null && epgId != null) {
        val idPart = epgId.lowercase().substringBefore(".").replace(Regex("[^a-z0-9]"), "")
        if (idPart.isNotEmpty()) {
            val entity = mediaDao.getPiconByName(idPart)
            if (entity != null && entity.url.isNotBlank()) {
                resolvedIcon = entity.url
            }
        }
    }

    // 5. Fallback: icon stored for the epgId
    if (resolvedIcon == null && epgId != null) {
        val entity = mediaDao.getIconByEpgId(epgId)
        if (entity != null && entity.isNotBlank()) {
            resolvedIcon = entity
        }
    }

    // A null result is cached too, so a later miss returns early through containsKey without
    // repeating the DAO queries.
    iconCache[cacheKey] = resolvedIcon
    return resolvedIcon
}

private fun findLocalPath(map: Map<String, String>, v: String): String? {
    if (v.isEmpty()) return null
    map[v]?.let { return "file://$it" }
    return null
}
