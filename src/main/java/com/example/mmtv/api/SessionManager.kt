package com.example.mmtv.api

import android.content.Context
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import com.example.mmtv.model.MetadataSource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The saved login, chosen sync categories, watch history and playback positions (SharedPreferences). */
class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("mmtv_session", Context.MODE_PRIVATE)
    private val gson = Gson()

    /** The saved login as (host, user, pass), or null when nobody is logged in. */
    val loginInfo: Triple<String, String, String>?
        get() {
            val host = prefs.getString("host", null) ?: return null
            val user = prefs.getString("user", null) ?: return null
            val pass = prefs.getString("pass", null) ?: return null
            return Triple(host, user, pass)
        }

    fun saveLogin(host: String, user: String, pass: String) {
        prefs.edit().putString("host", host).putString("user", user).putString("pass", pass).apply()
    }

    /** TMDB's API key; without one, details show the provider's own metadata. */
    var tmdbApiKey: String?
        get() = prefs.getString("tmdb_api_key", null)?.takeIf { it.isNotBlank() }
        set(value) = prefs.edit().putString("tmdb_api_key", value).apply()

    /** Where the app-update file is: JSON with versionCode and apkUrl. Unset, no update is looked for. */
    var updateUrl: String?
        get() = prefs.getString("update_url", null)?.takeIf { it.isNotBlank() }
        set(value) = prefs.edit().putString("update_url", value).apply()

    var metadataSource: MetadataSource
        get() = MetadataSource.valueOf(prefs.getString("metadata_source", null) ?: MetadataSource.PROVIDER.name)
        set(value) = prefs.edit().putString("metadata_source", value.name).apply()

    var useLocalPicons: Boolean
        get() = prefs.getBoolean("use_local_picons", false)
        set(value) = prefs.edit().putBoolean("use_local_picons", value).apply()

    /** The provider category ids of [type] that are synced and shown; none until some are chosen. */
    fun getSyncCategories(type: MediaType): Set<String> =
        prefs.getStringSet("sync_categories_${type.name}", null)?.toSet() ?: emptySet()

    fun hasSyncCategories(type: MediaType): Boolean = prefs.contains("sync_categories_${type.name}")

    fun setSyncCategories(type: MediaType, ids: Set<String>) {
        prefs.edit().putStringSet("sync_categories_${type.name}", ids).apply()
    }

    /** Played items, the latest first. */
    fun getHistory(): List<MediaSource> {
        val json = prefs.getString("history", null) ?: return emptyList()
        return gson.fromJson(json, object : TypeToken<List<MediaSource>>() {}.type)
    }

    /** Puts [media] first in the history, once, keeping the latest [HISTORY_SIZE] items. */
    fun addToHistory(media: MediaSource) {
        val history = listOf(media) + getHistory().filterNot { it.id == media.id && it.type == media.type }
        prefs.edit().putString("history", gson.toJson(history.take(HISTORY_SIZE))).apply()
    }

    /** Positions and durations in ms, per item id (stream id or episode id). */
    fun getPlaybackPosition(id: String): Long = prefs.getLong("position_$id", 0L)

    fun getPlaybackDuration(id: String): Long = prefs.getLong("duration_$id", 0L)

    fun savePlaybackPosition(id: String, position: Long, duration: Long) {
        prefs.edit().putLong("position_$id", position).putLong("duration_$id", duration).apply()
    }

    fun clearPlaybackPosition(id: String) {
        prefs.edit().remove("position_$id").remove("duration_$id").apply()
    }

    companion object {
        const val HISTORY_SIZE = 30
    }
}
