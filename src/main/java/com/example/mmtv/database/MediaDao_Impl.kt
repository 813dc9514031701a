package com.example.mmtv.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL
import com.example.mmtv.model.MediaType
import kotlin.reflect.KClass

/**
 * Written by hand in the style of Room 2.7's generated DAO code, as MediaDatabase_Impl is. MediaType
 * is stored as its name (TEXT), booleans as 0/1.
 */
@Suppress(names = arrayOf("UNCHECKED_CAST", "DEPRECATION"))
public class MediaDao_Impl(__db: RoomDatabase) : MediaDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfMediaEntity: EntityInsertAdapter<MediaEntity> = object : EntityInsertAdapter<MediaEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `media_items` (`id`,`title`,`icon`,`resolvedIcon`,`type`,`categoryId`,`categoryName`,`extension`,`plot`,`rating`,`director`,`genre`,`cast`,`epgId`,`serverChannelNumber`,`categoryOrder`,`itemOrder`,`isFavorite`,`favoriteDate`,`addedDate`,`tvArchive`,`tvArchiveDuration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: MediaEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.title)
      statement.bindNullableText(3, entity.icon)
      statement.bindNullableText(4, entity.resolvedIcon)
      statement.bindText(5, __MediaType_enumToString(entity.type))
      statement.bindNullableText(6, entity.categoryId)
      statement.bindNullableText(7, entity.categoryName)
      statement.bindNullableText(8, entity.extension)
      statement.bindNullableText(9, entity.plot)
      statement.bindNullableText(10, entity.rating)
      statement.bindNullableText(11, entity.director)
      statement.bindNullableText(12, entity.genre)
      statement.bindNullableText(13, entity.cast)
      statement.bindNullableText(14, entity.epgId)
      statement.bindNullableLong(15, entity.serverChannelNumber?.toLong())
      statement.bindLong(16, entity.categoryOrder.toLong())
      statement.bindLong(17, entity.itemOrder.toLong())
      statement.bindLong(18, if (entity.isFavorite) 1L else 0L)
      statement.bindLong(19, entity.favoriteDate)
      statement.bindLong(20, entity.addedDate)
      statement.bindNullableLong(21, entity.tvArchive?.toLong())
      statement.bindNullableLong(22, entity.tvArchiveDuration?.toLong())
    }
  }

  private val __insertAdapterOfEpgEntity: EntityInsertAdapter<EpgEntity> = object : EntityInsertAdapter<EpgEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `epg_listings` (`id`,`epgId`,`channelName`,`title`,`description`,`startTimestamp`,`stopTimestamp`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: EpgEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.epgId)
      statement.bindNullableText(3, entity.channelName)
      statement.bindNullableText(4, entity.title)
      statement.bindNullableText(5, entity.description)
      statement.bindLong(6, entity.startTimestamp)
      statement.bindLong(7, entity.stopTimestamp)
      statement.bindNullableText(8, entity.icon)
    }
  }

  private val __insertAdapterOfChannelEntity: EntityInsertAdapter<ChannelEntity> = object : EntityInsertAdapter<ChannelEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `channel_metadata` (`epgId`,`displayName`,`icon`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ChannelEntity) {
      statement.bindText(1, entity.epgId)
      statement.bindNullableText(2, entity.displayName)
      statement.bindNullableText(3, entity.icon)
    }
  }

  private val __insertAdapterOfPiconEntity: EntityInsertAdapter<PiconEntity> = object : EntityInsertAdapter<PiconEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `picons` (`name`,`url`,`localPath`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PiconEntity) {
      statement.bindText(1, entity.name)
      statement.bindText(2, entity.url)
      statement.bindNullableText(3, entity.localPath)
    }
  }

  public override suspend fun replaceMediaOfType(type: MediaType, items: List<MediaEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    _connection.prepare("DELETE FROM media_items WHERE type = ?").use { _stmt ->
      _stmt.bindText(1, __MediaType_enumToString(type))
      _stmt.step()
    }
    __insertAdapterOfMediaEntity.insert(_connection, items)
  }

  public override suspend fun updateResolvedIcons(type: MediaType, icons: Map<Int, String?>): Unit =
      performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE media_items SET resolvedIcon = ? WHERE id = ? AND type = ?").use { _stmt ->
      for ((_id, _icon) in icons) {
        _stmt.bindNullableText(1, _icon)
        _stmt.bindLong(2, _id.toLong())
        _stmt.bindText(3, __MediaType_enumToString(type))
        _stmt.step()
        _stmt.reset()
      }
    }
  }

  public override suspend fun getMediaByType(type: MediaType): List<MediaEntity> =
      queryMedia("SELECT * FROM media_items WHERE type = ? ORDER BY categoryOrder, itemOrder") { _stmt ->
    _stmt.bindText(1, __MediaType_enumToString(type))
  }

  public override suspend fun getMediaById(id: Int, type: MediaType): MediaEntity? =
      queryMedia("SELECT * FROM media_items WHERE id = ? AND type = ?") { _stmt ->
    _stmt.bindLong(1, id.toLong())
    _stmt.bindText(2, __MediaType_enumToString(type))
  }.firstOrNull()

  public override suspend fun getRecentlyAdded(): List<MediaEntity> =
      queryMedia("SELECT * FROM media_items WHERE type != ? ORDER BY addedDate DESC LIMIT ?") { _stmt ->
    _stmt.bindText(1, __MediaType_enumToString(MediaType.LIVE))
    _stmt.bindLong(2, 200)
  }

  public override suspend fun getFavorites(): List<MediaEntity> =
      queryMedia("SELECT * FROM media_items WHERE isFavorite = ? ORDER BY favoriteDate DESC") { _stmt ->
    _stmt.bindLong(1, 1)
  }

  public override suspend fun clearFavorites(): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE media_items SET isFavorite = ?, favoriteDate = ? WHERE isFavorite = ?").use { _stmt ->
      _stmt.bindLong(1, 0)
      _stmt.bindLong(2, 0)
      _stmt.bindLong(3, 1)
      _stmt.step()
    }
  }

  public override suspend fun updateFavoriteWithDate(id: Int, type: MediaType, isFavorite: Boolean, favoriteDate: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE media_items SET isFavorite = ?, favoriteDate = ? WHERE id = ? AND type = ?").use { _stmt ->
      _stmt.bindLong(1, if (isFavorite) 1L else 0L)
      _stmt.bindLong(2, favoriteDate)
      _stmt.bindLong(3, id.toLong())
      _stmt.bindText(4, __MediaType_enumToString(type))
      _stmt.step()
    }
  }

  public override suspend fun searchMedia(pattern: String): List<MediaEntity> =
      queryMedia("SELECT * FROM media_items WHERE title LIKE ? ORDER BY title") { _stmt ->
    _stmt.bindText(1, pattern)
  }

  public override suspend fun searchMediaByType(pattern: String, type: MediaType, categoryIds: List<String>, limit: Int): List<MediaEntity> {
    val _sql = StringBuilder("SELECT * FROM media_items WHERE type = ? AND title LIKE ? AND categoryId IN (")
    appendPlaceholders(_sql, categoryIds.size)
    _sql.append(") ORDER BY title LIMIT ?")
    return queryMedia(_sql.toString()) { _stmt ->
      _stmt.bindText(1, __MediaType_enumToString(type))
      _stmt.bindText(2, pattern)
      categoryIds.forEachIndexed { _index, _item -> _stmt.bindText(3 + _index, _item) }
      _stmt.bindLong(3 + categoryIds.size, limit.toLong())
    }
  }

  public override suspend fun insertEpg(list: List<EpgEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEpgEntity.insert(_connection, list)
  }

  public override suspend fun replaceChannelEpg(epgKey: String, entries: List<EpgEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    _connection.prepare("DELETE FROM epg_listings WHERE epgId = ?").use { _stmt ->
      _stmt.bindText(1, epgKey)
      _stmt.step()
    }
    __insertAdapterOfEpgEntity.insert(_connection, entries)
  }

  public override suspend fun clearEpg(): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.execSQL("DELETE FROM epg_listings")
  }

  public override suspend fun getEpgForChannelWithLimit(epgId: String, fromTs: Long, toTs: Long): List<EpgEntity> =
      queryEpg("SELECT * FROM epg_listings WHERE epgId = ? AND stopTimestamp > ? AND startTimestamp < ? ORDER BY startTimestamp") { _stmt ->
    _stmt.bindText(1, epgId)
    _stmt.bindLong(2, fromTs)
    _stmt.bindLong(3, toTs)
  }

  public override suspend fun getEpgForChannelsWithLimit(epgIds: List<String>, fromTs: Long, toTs: Long): List<EpgEntity> {
    val _sql = StringBuilder("SELECT * FROM epg_listings WHERE epgId IN (")
    appendPlaceholders(_sql, epgIds.size)
    _sql.append(") AND stopTimestamp > ? AND startTimestamp < ? ORDER BY epgId, startTimestamp")
    return queryEpg(_sql.toString()) { _stmt ->
      epgIds.forEachIndexed { _index, _item -> _stmt.bindText(1 + _index, _item) }
      _stmt.bindLong(1 + epgIds.size, fromTs)
      _stmt.bindLong(2 + epgIds.size, toTs)
    }
  }

  public override suspend fun findEpgByFuzzyName(name: String, cleanName: String, epgId: String?, fromTs: Long, toTs: Long): List<EpgEntity> =
      queryEpg("SELECT * FROM epg_listings WHERE (channelName LIKE ? OR channelName LIKE '%' || ? || '%' OR epgId = ?) AND stopTimestamp > ? AND startTimestamp < ? ORDER BY startTimestamp") { _stmt ->
    _stmt.bindText(1, name)
    _stmt.bindText(2, cleanName)
    _stmt.bindNullableText(3, epgId)
    _stmt.bindLong(4, fromTs)
    _stmt.bindLong(5, toTs)
  }

  public override suspend fun insertChannels(list: List<ChannelEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChannelEntity.insert(_connection, list)
  }

  public override suspend fun getIconByEpgId(epgId: String): String? = performSuspending(__db, true, false) { _connection ->
    _connection.prepare("SELECT icon FROM channel_metadata WHERE epgId = ?").use { _stmt ->
      _stmt.bindText(1, epgId)
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
    }
  }

  public override suspend fun insertPicons(list: List<PiconEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPiconEntity.insert(_connection, list)
  }

  public override suspend fun getAllPicons(): List<PiconEntity> = queryPicons("SELECT * FROM picons") {}

  public override suspend fun getPiconByName(name: String): PiconEntity? =
      queryPicons("SELECT * FROM picons WHERE name = ?") { _stmt -> _stmt.bindText(1, name) }.firstOrNull()

  private suspend fun queryMedia(_sql: String, _bind: (SQLiteStatement) -> Unit): List<MediaEntity> =
      performSuspending(__db, true, false) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      _bind(_stmt)
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _cursorIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
      val _cursorIndexOfResolvedIcon: Int = getColumnIndexOrThrow(_stmt, "resolvedIcon")
      val _cursorIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
      val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
      val _cursorIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
      val _cursorIndexOfExtension: Int = getColumnIndexOrThrow(_stmt, "extension")
      val _cursorIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
      val _cursorIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
      val _cursorIndexOfDirector: Int = getColumnIndexOrThrow(_stmt, "director")
      val _cursorIndexOfGenre: Int = getColumnIndexOrThrow(_stmt, "genre")
      val _cursorIndexOfCast: Int = getColumnIndexOrThrow(_stmt, "cast")
      val _cursorIndexOfEpgId: Int = getColumnIndexOrThrow(_stmt, "epgId")
      val _cursorIndexOfServerChannelNumber: Int = getColumnIndexOrThrow(_stmt, "serverChannelNumber")
      val _cursorIndexOfCategoryOrder: Int = getColumnIndexOrThrow(_stmt, "categoryOrder")
      val _cursorIndexOfItemOrder: Int = getColumnIndexOrThrow(_stmt, "itemOrder")
      val _cursorIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
      val _cursorIndexOfFavoriteDate: Int = getColumnIndexOrThrow(_stmt, "favoriteDate")
      val _cursorIndexOfAddedDate: Int = getColumnIndexOrThrow(_stmt, "addedDate")
      val _cursorIndexOfTvArchive: Int = getColumnIndexOrThrow(_stmt, "tvArchive")
      val _cursorIndexOfTvArchiveDuration: Int = getColumnIndexOrThrow(_stmt, "tvArchiveDuration")
      val _result: MutableList<MediaEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(MediaEntity(
          id = _stmt.getLong(_cursorIndexOfId).toInt(),
          title = _stmt.getText(_cursorIndexOfTitle),
          icon = _stmt.getNullableText(_cursorIndexOfIcon),
          resolvedIcon = _stmt.getNullableText(_cursorIndexOfResolvedIcon),
          type = __MediaType_stringToEnum(_stmt.getText(_cursorIndexOfType)),
          categoryId = _stmt.getNullableText(_cursorIndexOfCategoryId),
          categoryName = _stmt.getNullableText(_cursorIndexOfCategoryName),
          extension = _stmt.getNullableText(_cursorIndexOfExtension),
          plot = _stmt.getNullableText(_cursorIndexOfPlot),
          rating = _stmt.getNullableText(_cursorIndexOfRating),
          director = _stmt.getNullableText(_cursorIndexOfDirector),
          genre = _stmt.getNullableText(_cursorIndexOfGenre),
          cast = _stmt.getNullableText(_cursorIndexOfCast),
          epgId = _stmt.getNullableText(_cursorIndexOfEpgId),
          serverChannelNumber = _stmt.getNullableLong(_cursorIndexOfServerChannelNumber)?.toInt(),
          categoryOrder = _stmt.getLong(_cursorIndexOfCategoryOrder).toInt(),
          itemOrder = _stmt.getLong(_cursorIndexOfItemOrder).toInt(),
          isFavorite = _stmt.getLong(_cursorIndexOfIsFavorite) != 0L,
          favoriteDate = _stmt.getLong(_cursorIndexOfFavoriteDate),
          addedDate = _stmt.getLong(_cursorIndexOfAddedDate),
          tvArchive = _stmt.getNullableLong(_cursorIndexOfTvArchive)?.toInt(),
          tvArchiveDuration = _stmt.getNullableLong(_cursorIndexOfTvArchiveDuration)?.toInt()
        ))
      }
      _result
    }
  }

  private suspend fun queryEpg(_sql: String, _bind: (SQLiteStatement) -> Unit): List<EpgEntity> =
      performSuspending(__db, true, false) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      _bind(_stmt)
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfEpgId: Int = getColumnIndexOrThrow(_stmt, "epgId")
      val _cursorIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
      val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _cursorIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _cursorIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
      val _cursorIndexOfStopTimestamp: Int = getColumnIndexOrThrow(_stmt, "stopTimestamp")
      val _cursorIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
      val _result: MutableList<EpgEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(EpgEntity(
          id = _stmt.getLong(_cursorIndexOfId),
          epgId = _stmt.getText(_cursorIndexOfEpgId),
          channelName = _stmt.getNullableText(_cursorIndexOfChannelName),
          title = _stmt.getNullableText(_cursorIndexOfTitle),
          description = _stmt.getNullableText(_cursorIndexOfDescription),
          startTimestamp = _stmt.getLong(_cursorIndexOfStartTimestamp),
          stopTimestamp = _stmt.getLong(_cursorIndexOfStopTimestamp),
          icon = _stmt.getNullableText(_cursorIndexOfIcon)
        ))
      }
      _result
    }
  }

  private suspend fun queryPicons(_sql: String, _bind: (SQLiteStatement) -> Unit): List<PiconEntity> =
      performSuspending(__db, true, false) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      _bind(_stmt)
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
      val _cursorIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
      val _result: MutableList<PiconEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(PiconEntity(_stmt.getText(_cursorIndexOfName), _stmt.getText(_cursorIndexOfUrl), _stmt.getNullableText(_cursorIndexOfLocalPath)))
      }
      _result
    }
  }

  private fun SQLiteStatement.bindNullableText(index: Int, value: String?) {
    if (value == null) bindNull(index) else bindText(index, value)
  }

  private fun SQLiteStatement.bindNullableLong(index: Int, value: Long?) {
    if (value == null) bindNull(index) else bindLong(index, value)
  }

  private fun SQLiteStatement.getNullableText(index: Int): String? = if (isNull(index)) null else getText(index)

  private fun SQLiteStatement.getNullableLong(index: Int): Long? = if (isNull(index)) null else getLong(index)

  private fun __MediaType_enumToString(_value: MediaType): String = _value.name

  private fun __MediaType_stringToEnum(_value: String): MediaType = MediaType.valueOf(_value)

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
