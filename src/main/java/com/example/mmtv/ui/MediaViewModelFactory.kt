/*
 * Creates MediaViewModel instances for ViewModelProvider. It passes along the repository, the
 * session manager, the database and the optional TMDB metadata repository.
 */
package com.example.mmtv.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.mmtv.api.SessionManager
import com.example.mmtv.database.MediaDatabase
import com.example.mmtv.repository.MediaRepository
import com.example.mmtv.repository.TmdbMetadataRepository

class MediaViewModelFactory(
    private val repository: MediaRepository,
    private val sessionManager: SessionManager,
    private val database: MediaDatabase,
    private val context: Context,
    private val tmdbMetadataRepository: TmdbMetadataRepository?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class assignable from MediaViewModel gets one. Every other class throws
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(MediaViewModel::class.java)) {
            // Passing the application context means the ViewModel never keeps the possibly
            // shorter-lived context that was handed to the factory.
            return MediaViewModel(repository, sessionManager, database, context.applicationContext, tmdbMetadataRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
