/*
 * Declares the Room database of imported sections, their items and controls, and the single
 * database_info row, with one DAO for all queries. The LiveData queries run off the main thread
 * and emit again when their tables change. fullByType and insert are plain calls, so callers must
 * run them off the main thread.
 */
package cz.jalmevel.cityguide.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Transaction
import cz.jalmevel.cityguide.model.Control
import cz.jalmevel.cityguide.model.DatabaseInfo
import cz.jalmevel.cityguide.model.Item
import cz.jalmevel.cityguide.model.Section
import cz.jalmevel.cityguide.model.SectionFull

@Database(entities = [Section::class, Item::class, Control::class, DatabaseInfo::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sectionDao(): SectionDao
}

@Dao
interface SectionDao {
    @Transaction
    @Query("SELECT * FROM section WHERE guid = :guid")
    fun loadFullByGuid(guid: Long): LiveData<SectionFull>

    @Transaction
    @Query("SELECT * FROM section WHERE type = :type")
    fun fullByType(type: String): List<SectionFull>

    @Query("SELECT * FROM section WHERE type = :type")
    fun loadByType(type: String): LiveData<List<Section>>

    @Query("SELECT * FROM section")
    fun loadAll(): LiveData<List<Section>>

    @Query("SELECT updateUrl FROM database_info")
    fun loadUpdateUrl(): LiveData<String>

    /**
     * REPLACE overwrites rows that share a primary key, so a re-import updates those rows instead
     * of failing on them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(sections: List<Section>, items: List<Item>, controls: List<Control>, info: List<DatabaseInfo>)
}
