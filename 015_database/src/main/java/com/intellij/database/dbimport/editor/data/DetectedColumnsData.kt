/*
 * Describes the columns detected for an import and converts a column list to and from multiline
 * text. exportColumn writes each column as four lines (id, source name, rename, type), and
 * importColumn reads them back in that order. The list type repeats that block once per element.
 * COLUMNS registers the list under that meta type.
 */
package com.intellij.database.dbimport.editor.data

import com.intellij.database.model.meta.BasicMetaPropertyId
import com.intellij.database.model.meta.BasicMetaType
import com.intellij.database.model.properties.PropertyConverter.MultilineExporter
import com.intellij.database.model.properties.PropertyConverter.MultilineImporter
import com.intellij.util.text.nullize
import kotlin.jvm.JvmField

interface DetectedColumnsData {
  var columns: List<Column>

  data class ColId(val value: String)

  data class Column(val id: ColId, val srcName: String, val rename: String?, val type: String) {
    // Effective name is rename when set, otherwise srcName; for example, rename null with srcName
    // "a" gives "a".
    val name = rename ?: srcName

    companion object {
      val EMPTY = Column(ColId(""), "", null, "")

      /**
       * Single-column import passes force=true, so importColumn never returns null here and the
       * non-null assertion holds.
       */
      @JvmField val T_DETECTED_COLUMN: BasicMetaType<Column> = BasicMetaType.createType(
        Column::class.java,
        { s -> importColumn(MultilineImporter(s, true), true)!! },
        { c -> exportColumn(MultilineExporter(), c).build() }
      )

      @JvmField val T_LIST_OF_DETECTED_COLUMN = BasicMetaType.CollectionMetaType<Column, List<Column>>(
        List::class.java,
        T_DETECTED_COLUMN,
        { s -> optImporter(s)?.let { generateSequence { importColumn(it, false) }.toList() } ?: emptyList() },
        { value ->
          val exporter = MultilineExporter()
          for (column in value) {
            exportColumn(exporter, column)
          }
          exporter.build()
        }
      )

      /**
       * Null or empty text yields no importer, so the list converter returns an empty list without
       * reading.
       */
      private fun optImporter(s: String?) = if (s.isNullOrEmpty()) null else MultilineImporter(s, true)

      // Reads one column as four lines (id, source name, rename, type); without force, returns null once the input is exhausted
      private fun importColumn(importer: MultilineImporter, force: Boolean) = importer.takeIf { force || it.hasNext() }?.let {
        Column(ColId(it.nextOr("")), it.nextOr(""), it.next()?.nullize(), it.nextOr(""))
      }

      private fun exportColumn(exporter: MultilineExporter, column: Column) = exporter.apply {
        append(column.id.value).newLine()
        append(column.srcName).newLine()
        // A null rename is written as an empty line so every column keeps four lines; on import,
        // nullize turns that line back into null.
        append(column.rename ?: "").newLine()
        append(column.type).newLine()
      }
    }
  }

  companion object {
    @JvmField val COLUMNS: BasicMetaPropertyId<List<Column>> = BasicMetaPropertyId.create("Columns", Column.T_LIST_OF_DETECTED_COLUMN, "property.Columns.title")
  }
}
