package com.example.mmtv

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import com.example.mmtv.api.ApiClient
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.net.URL

/** The app-update file: the newest version and where its APK is. */
data class AppUpdateInfo(
    @SerializedName("versionCode") val versionCode: Long,
    @SerializedName("apkUrl") val apkUrl: String
)

/** Finds a newer version of the app, downloads it and hands it to the package installer. */
class AppUpdater(private val context: Context) {
    enum class Outcome { NONE, NEEDS_PERMISSION, INSTALLING, FAILED }

    private val installedVersion: Long
        get() = context.packageManager.getPackageInfo(context.packageName, 0).let {
            if (Build.VERSION.SDK_INT >= 28) it.longVersionCode else @Suppress("DEPRECATION") it.versionCode.toLong()
        }

    suspend fun check(updateUrl: String): Outcome = withContext(Dispatchers.IO) {
        val info = runCatching {
            URL(updateUrl).openStream().use { Gson().fromJson(it.reader(), AppUpdateInfo::class.java) }
        }.getOrNull() ?: return@withContext Outcome.NONE
        if (info.versionCode <= installedVersion) return@withContext Outcome.NONE
        if (Build.VERSION.SDK_INT >= 26 && !context.packageManager.canRequestPackageInstalls()) return@withContext Outcome.NEEDS_PERMISSION
        try {
            val apk = File(context.cacheDir, "update.apk")
            ApiClient.httpClient.newCall(Request.Builder().url(info.apkUrl).build()).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                apk.outputStream().use { response.body!!.byteStream().copyTo(it) }
            }
            install(apk)
            Outcome.INSTALLING
        } catch (e: Exception) {
            Outcome.FAILED
        }
    }

    private fun install(apk: File) {
        val installer = context.packageManager.packageInstaller
        val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        installer.openSession(sessionId).use { session ->
            session.openWrite("mmtv.apk", 0, apk.length()).use { out -> apk.inputStream().use { it.copyTo(out) } }
            // The installer adds its status to the intent (so it must be mutable); MainActivity reads it.
            val status = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val mutable = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
            val intent = PendingIntent.getActivity(context, 0, status, PendingIntent.FLAG_UPDATE_CURRENT or mutable)
            session.commit(intent.intentSender)
        }
    }
}
