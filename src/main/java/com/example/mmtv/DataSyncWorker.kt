package com.example.mmtv

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.mmtv.api.ApiClient
import com.example.mmtv.api.SessionManager
import com.example.mmtv.database.MediaDatabase
import com.example.mmtv.repository.MediaRepository
import com.example.mmtv.repository.RefreshStatus

/** The scheduled background sync of the saved account: library, guide and channel icons. */
class DataSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val (host, user, pass) = SessionManager(applicationContext).loginInfo ?: return Result.success()
        val repository = MediaRepository(ApiClient.getClient(host), MediaDatabase.getDatabase(applicationContext).mediaDao(), applicationContext)
        val result = repository.syncLibrary(user, pass)
        if (result.status == RefreshStatus.FAILURE) return Result.retry()
        repository.fetchAndStoreEpg(user, pass)
        repository.resolveLiveIcons()
        return Result.success()
    }
}
