/*
 * Room entities of the imported data: sections, plus their items and controls joined by
 * sectionGuid. SectionFull loads a section together with both lists.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Relation

@Entity(tableName = "section")
data class Section(@PrimaryKey val guid: Long, val type: String?, val title: String?)

@Entity(tableName = "item")
data class Item(@PrimaryKey val guid: Long, val sectionGuid: Long, val title: String?, val text: String?)

/**
 * Keyed by section and type, so a section holds at most one control of each type, and a re-import
 * replaces it.
 */
@Entity(tableName = "control", primaryKeys = ["sectionGuid", "type"])
data class Control(val sectionGuid: Long, val type: String, val title: String?, val text: String?)

/** The imported database's version and the URL of its next update; one row. */
@Entity(tableName = "database_info")
data class DatabaseInfo(@PrimaryKey val id: Int, val version: Int, val updateUrl: String?)

/**
 * Room fills both lists by matching each row's sectionGuid to section.guid.
 */
data class SectionFull(
        @Embedded val section: Section,
        @Relation(parentColumn = "guid", entityColumn = "sectionGuid") val items: List<Item>?,
        @Relation(parentColumn = "guid", entityColumn = "sectionGuid") val controls: List<Control>?
)
