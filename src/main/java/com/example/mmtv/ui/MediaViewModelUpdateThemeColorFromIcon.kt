/*
 * Downloads an icon, takes a palette color from it and gives that color to the view model on the
 * main thread. Download, decode and palette failures are dropped silently, but cancellation is
 * rethrown.
 */
package com.example.mmtv.ui

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.toArgb
import androidx.palette.graphics.Palette
import com.example.mmtv.ui.theme.accentColor
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateThemeColorFromIcon(iconUrl: String, model: MediaViewModel) {
    val bitmap = try {
        val connection = URL(iconUrl).openConnection()
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        // A null decode result, meaning an unreadable image, also ends the function early through
        // the elvis return below.
        connection.getInputStream().use(BitmapFactory::decodeStream)
    } catch (ce: CancellationException) {
        throw ce
    } catch (_: Exception) {
        return
    } ?: return

    try {
        val palette = Palette.from(bitmap).generate()
        val dominant = palette.getDominantColor(accentColor.toArgb())
        // The vibrant color is used first. If there is none, it falls back to the dominant color,
        // and that falls back to the accent color.
        val themeArgb = palette.getVibrantColor(dominant)
        withContext(Dispatchers.Main) {
            model.updateThemeColorFromIcon(themeArgb)
        }
    } catch (ce: CancellationException) {
        throw ce
    } catch (_: Exception) {
        // Palette extraction or theme update failed; ignore
    } finally {
        // The bitmap is recycled on success, on failure and on cancellation alike.
        bitmap.recycle()
    }
}
