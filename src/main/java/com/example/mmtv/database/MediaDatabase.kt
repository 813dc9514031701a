/*
 * Holds one Room database per process, created on first use and shared afterwards; mediaDao gives
 * access to its queries.
 */
package com.example.mmtv.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class MediaDatabase : RoomDatabase() {
    abstract fun mediaDao(): MediaDao

    companion object {
        @Volatile
        private var instance: MediaDatabase? = null

        /** The app's database; MediaDatabase_Impl is found by Room next to this class. */
        fun getDatabase(context: Context): MediaDatabase = instance ?: synchronized(this) {
            // Checking again inside the lock stops two threads that both missed the first check
            // from building two databases.
            instance ?: Room.databaseBuilder(context.applicationContext, MediaDatabase::class.java, "mmtv.db")
                .build().also { instance = it }
        }
    }
}
