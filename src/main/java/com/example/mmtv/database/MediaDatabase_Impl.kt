/*
 * Defines, creates and checks the SQLite schema behind MediaDatabase for Room, covering four
 * tables: media_items, epg_listings, channel_metadata and picons. createAllTables builds them on a
 * fresh database, dropAllTables removes them on a destructive rebuild, and onValidateSchema
 * compares each one against the live database on open. The open delegate carries the schema
 * version and identity hash that Room matches against room_master_table. The invalidation tracker
 * and clearAllTables list the same four table names, so a new table must be added to every one of
 * these places. A single MediaDao is built on first use and shared for the life of this database
 * object.
 */
package com.example.mmtv.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = arrayOf("UNCHECKED_CAST", "DEPRECATION"))
public class MediaDatabase_Impl : MediaDatabase() {
  /**
   * The default lazy delegate is synchronized, so concurrent first calls to mediaDao() still share
   * one MediaDao_Impl bound to this database.
   */
  private val _mediaDao: Lazy<MediaDao> = lazy {
    MediaDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version Room compares with the version on disk to decide
    // whether migrations run. The first hash must equal the literal written into room_master_table
    // below, or Room rejects the database on open.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(16, "cb4998782eef1919f603c9af97cc70d9", "9ab2b37489903bce21da58ebca4cbe60") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The primary key is the pair (id, type), not id alone. An id of 5 may therefore exist
        // once under each of two different type values, but a second row with the same id and the
        // same type collides on the key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `media_items` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `icon` TEXT, `resolvedIcon` TEXT, `type` TEXT NOT NULL, `categoryId` TEXT, `categoryName` TEXT, `extension` TEXT, `plot` TEXT, `rating` TEXT, `director` TEXT, `genre` TEXT, `cast` TEXT, `epgId` TEXT, `serverChannelNumber` INTEGER, `categoryOrder` INTEGER NOT NULL, `itemOrder` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `favoriteDate` INTEGER NOT NULL, `addedDate` INTEGER NOT NULL, `tvArchive` INTEGER, `tvArchiveDuration` INTEGER, PRIMARY KEY(`id`, `type`))")
        // Column order matters here. Queries that filter on type, or on type and categoryId, and
        // sort by itemOrder can use this index, while a filter on categoryId alone cannot, since
        // type is the leading column.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_media_items_type_categoryId_itemOrder` ON `media_items` (`type`, `categoryId`, `itemOrder`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_media_items_isFavorite_favoriteDate` ON `media_items` (`isFavorite`, `favoriteDate`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_media_items_addedDate` ON `media_items` (`addedDate`)")
        // The AUTOINCREMENT id is only a row handle. Duplicate listings are prevented by the
        // unique index created next, not by this key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `epg_listings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `epgId` TEXT NOT NULL, `channelName` TEXT, `title` TEXT, `description` TEXT, `startTimestamp` INTEGER NOT NULL, `stopTimestamp` INTEGER NOT NULL, `icon` TEXT)")
        // Two listings with the same epgId, startTimestamp and stopTimestamp cannot both be
        // stored. How a repeated insert is handled depends on the conflict strategy of the DAO
        // call that writes it.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_listings_epgId_startTimestamp_stopTimestamp` ON `epg_listings` (`epgId`, `startTimestamp`, `stopTimestamp`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channel_metadata` (`epgId` TEXT NOT NULL, `displayName` TEXT, `icon` TEXT, PRIMARY KEY(`epgId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `picons` (`name` TEXT NOT NULL, `url` TEXT NOT NULL, `localPath` TEXT, PRIMARY KEY(`name`))")
        // The master table is created last, after the entity tables. INSERT OR REPLACE on a fixed
        // key keeps exactly one hash row, even when this runs again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cb4998782eef1919f603c9af97cc70d9')")
      }

      // Only the four entity tables are dropped here. room_master_table stays, and createAllTables
      // rebuilds everything with IF NOT EXISTS guards.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `media_items`")
        connection.execSQL("DROP TABLE IF EXISTS `epg_listings`")
        connection.execSQL("DROP TABLE IF EXISTS `channel_metadata`")
        connection.execSQL("DROP TABLE IF EXISTS `picons`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // This starts change tracking on the opened connection, so observers of the four tables
        // are notified when writes land.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // This runs before any migration step, clearing full-text sync triggers so they cannot
        // fire while tables are altered.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // The tables are checked in a fixed order, and the method returns at the first mismatch. A
      // database with both media_items and picons out of shape reports only media_items.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsMediaItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are the column name, SQL type, not-null flag and position in the primary
        // key, where 0 means not part of it. id has position 1 and type has position 2, which
        // mirrors PRIMARY KEY(`id`, `type`), so swapping them would fail validation.
        _columnsMediaItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsMediaItems.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsMediaItems.put("icon", TableInfo.Column("icon", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("resolvedIcon", TableInfo.Column("resolvedIcon", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("type", TableInfo.Column("type", "TEXT", true, 2, null, 1))
        _columnsMediaItems.put("categoryId", TableInfo.Column("categoryId", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("categoryName", TableInfo.Column("categoryName", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("extension", TableInfo.Column("extension", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("plot", TableInfo.Column("plot", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("director", TableInfo.Column("director", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("genre", TableInfo.Column("genre", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("cast", TableInfo.Column("cast", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("epgId", TableInfo.Column("epgId", "TEXT", false, 0, null, 1))
        _columnsMediaItems.put("serverChannelNumber", TableInfo.Column("serverChannelNumber", "INTEGER", false, 0, null, 1))
        _columnsMediaItems.put("categoryOrder", TableInfo.Column("categoryOrder", "INTEGER", true, 0, null, 1))
        _columnsMediaItems.put("itemOrder", TableInfo.Column("itemOrder", "INTEGER", true, 0, null, 1))
        _columnsMediaItems.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1))
        _columnsMediaItems.put("favoriteDate", TableInfo.Column("favoriteDate", "INTEGER", true, 0, null, 1))
        _columnsMediaItems.put("addedDate", TableInfo.Column("addedDate", "INTEGER", true, 0, null, 1))
        _columnsMediaItems.put("tvArchive", TableInfo.Column("tvArchive", "INTEGER", false, 0, null, 1))
        _columnsMediaItems.put("tvArchiveDuration", TableInfo.Column("tvArchiveDuration", "INTEGER", false, 0, null, 1))
        val _foreignKeysMediaItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMediaItems: MutableSet<TableInfo.Index> = mutableSetOf()
        // The false flag marks the index as non-unique. Its name, column list and ASC orders must
        // equal what SQLite reports for the CREATE INDEX above.
        _indicesMediaItems.add(TableInfo.Index("index_media_items_type_categoryId_itemOrder", false, listOf("type", "categoryId", "itemOrder"), listOf("ASC", "ASC", "ASC")))
        _indicesMediaItems.add(TableInfo.Index("index_media_items_isFavorite_favoriteDate", false, listOf("isFavorite", "favoriteDate"), listOf("ASC", "ASC")))
        _indicesMediaItems.add(TableInfo.Index("index_media_items_addedDate", false, listOf("addedDate"), listOf("ASC")))
        val _infoMediaItems: TableInfo = TableInfo("media_items", _columnsMediaItems, _foreignKeysMediaItems, _indicesMediaItems)
        val _existingMediaItems: TableInfo = read(connection, "media_items")
        // TableInfo equality covers the columns, foreign keys and indices. A renamed column, a
        // changed nullability or a missing index each makes this comparison false.
        if (!_infoMediaItems.equals(_existingMediaItems)) {
          // The message pairs the expected and found descriptions, so a failed open shows exactly
          // which part of the table differs.
          return RoomOpenDelegate.ValidationResult(false, """
              |media_items(com.example.mmtv.database.MediaEntity).
              | Expected:
              |""".trimMargin() + _infoMediaItems + """
              |
              | Found:
              |""".trimMargin() + _existingMediaItems)
        }
        val _columnsEpgListings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEpgListings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsEpgListings.put("epgId", TableInfo.Column("epgId", "TEXT", true, 0, null, 1))
        _columnsEpgListings.put("channelName", TableInfo.Column("channelName", "TEXT", false, 0, null, 1))
        _columnsEpgListings.put("title", TableInfo.Column("title", "TEXT", false, 0, null, 1))
        _columnsEpgListings.put("description", TableInfo.Column("description", "TEXT", false, 0, null, 1))
        _columnsEpgListings.put("startTimestamp", TableInfo.Column("startTimestamp", "INTEGER", true, 0, null, 1))
        _columnsEpgListings.put("stopTimestamp", TableInfo.Column("stopTimestamp", "INTEGER", true, 0, null, 1))
        _columnsEpgListings.put("icon", TableInfo.Column("icon", "TEXT", false, 0, null, 1))
        val _foreignKeysEpgListings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEpgListings: MutableSet<TableInfo.Index> = mutableSetOf()
        // The true flag marks this index as unique, matching the CREATE UNIQUE INDEX in
        // createAllTables.
        _indicesEpgListings.add(TableInfo.Index("index_epg_listings_epgId_startTimestamp_stopTimestamp", true, listOf("epgId", "startTimestamp", "stopTimestamp"), listOf("ASC", "ASC", "ASC")))
        val _infoEpgListings: TableInfo = TableInfo("epg_listings", _columnsEpgListings, _foreignKeysEpgListings, _indicesEpgListings)
        val _existingEpgListings: TableInfo = read(connection, "epg_listings")
        if (!_infoEpgListings.equals(_existingEpgListings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |epg_listings(com.example.mmtv.database.EpgEntity).
              | Expected:
              |""".trimMargin() + _infoEpgListings + """
              |
              | Found:
              |""".trimMargin() + _existingEpgListings)
        }
        val _columnsChannelMetadata: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // A primary-key position of 1 with no other key columns makes epgId the only key of this
        // table.
        _columnsChannelMetadata.put("epgId", TableInfo.Column("epgId", "TEXT", true, 1, null, 1))
        _columnsChannelMetadata.put("displayName", TableInfo.Column("displayName", "TEXT", false, 0, null, 1))
        _columnsChannelMetadata.put("icon", TableInfo.Column("icon", "TEXT", false, 0, null, 1))
        val _foreignKeysChannelMetadata: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChannelMetadata: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChannelMetadata: TableInfo = TableInfo("channel_metadata", _columnsChannelMetadata, _foreignKeysChannelMetadata, _indicesChannelMetadata)
        val _existingChannelMetadata: TableInfo = read(connection, "channel_metadata")
        if (!_infoChannelMetadata.equals(_existingChannelMetadata)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |channel_metadata(com.example.mmtv.database.ChannelEntity).
              | Expected:
              |""".trimMargin() + _infoChannelMetadata + """
              |
              | Found:
              |""".trimMargin() + _existingChannelMetadata)
        }
        val _columnsPicons: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The picon name alone is the primary key, so storing a second picon under an existing
        // name collides with the first.
        _columnsPicons.put("name", TableInfo.Column("name", "TEXT", true, 1, null, 1))
        _columnsPicons.put("url", TableInfo.Column("url", "TEXT", true, 0, null, 1))
        _columnsPicons.put("localPath", TableInfo.Column("localPath", "TEXT", false, 0, null, 1))
        val _foreignKeysPicons: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPicons: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPicons: TableInfo = TableInfo("picons", _columnsPicons, _foreignKeysPicons, _indicesPicons)
        val _existingPicons: TableInfo = read(connection, "picons")
        if (!_infoPicons.equals(_existingPicons)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |picons(com.example.mmtv.database.PiconEntity).
              | Expected:
              |""".trimMargin() + _infoPicons + """
              |
              | Found:
              |""".trimMargin() + _existingPicons)
        }
        // Validation succeeds only after all four tables have matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The shadow-table and view maps are empty, so only these four table names are tracked. They
    // must be spelled exactly as in the CREATE statements.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "media_items", "epg_listings", "channel_metadata", "picons")
  }

  public override fun clearAllTables() {
    // The false flag tells Room that no table has foreign keys, which agrees with the empty
    // foreign-key sets in onValidateSchema. The rows of these four tables are deleted, but the
    // tables themselves remain.
    super.performClear(false, "media_items", "epg_listings", "channel_metadata", "picons")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Room checks that every converter class MediaDao_Impl reports has been supplied to the
    // database builder.
    _typeConvertersMap.put(MediaDao::class, MediaDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so this returns an empty set, and the next method
   * returns an empty migration list.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same lazily built DAO instance.
   */
  public override fun mediaDao(): MediaDao = _mediaDao.value
}
