/*
 * Holds the settings of one CSV file used as an import source and exposes them to the database
 * model as a wrapper element. The companion first builds string converters for Charset and
 * CsvFormat, then property ids for each setting, then a META object whose properties read their
 * values straight from the data class fields. clone gives each copy its own column list.
 */
package com.intellij.database.dbimport.editor.data

import com.intellij.database.csv.CsvFormat
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.ContextMetaObjectFactory
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.model.meta.BasicMetaPropertyId
import com.intellij.database.model.meta.BasicMetaType
import com.intellij.database.model.properties.PropertyConverter
import com.intellij.database.settings.CsvSettings
import com.intellij.openapi.util.Factory
import com.intellij.util.PathUtil
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.nio.charset.UnsupportedCharsetException

/**
 * Every field is a var with a default, so the no-argument constructor used by the META factory
 * yields an empty source: no path, UTF-8, no format, no header row or column, trimming on.
 */
data class CsvSourceData(
  var path: String = "",
  var charset: Charset = StandardCharsets.UTF_8,
  var format: CsvFormat? = null,
  var firstRowIsHeader: Boolean = false,
  var firstColumnIsHeader: Boolean = false,
  var trimWhitespaces: Boolean = true,
  override var columns: List<DetectedColumnsData.Column> = emptyList()
) : Cloneable, DetectedColumnsData {
  /**
   * Derived rather than stored, so it follows path; for example "/data/users.csv" gives
   * "users.csv", while an empty path gives "<incomplete>".
   */
  val name: String get() = if (path.isEmpty()) "<incomplete>" else PathUtil.getFileName(path)

  companion object {
    // the meta types must exist before the property ids that use them
    private val T_CHARSET = BasicMetaType.createType(Charset::class.java, { s -> try { Charset.forName(s) } catch (e: UnsupportedCharsetException) { null } }, { it.name() })
    // A format is stored by its id and resolved against the formats in the current CsvSettings, so
    // an id with no matching format reads back as null; a charset name that is unsupported
    // likewise reads back as null rather than throwing.
    private val T_CSV_FORMAT = BasicMetaType.createType(CsvFormat::class.java, { s -> CsvSettings.getSettings().csvFormats.firstOrNull { it.id == s } }, { it.id })

    @JvmField
    val PATH = BasicMetaPropertyId.create("Path", PropertyConverter.T_STRING, "property.Path.title")
    @JvmField
    val CHARSET = BasicMetaPropertyId.create("Charset", T_CHARSET, "property.Charset.title")
    @JvmField
    val CSV_FORMAT = BasicMetaPropertyId.create("Format", T_CSV_FORMAT, "property.Format.title")
    @JvmField
    val FIRST_ROW_IS_HEADER = BasicMetaPropertyId.create("FirstRowIsHeader", PropertyConverter.T_BOOLEAN, "property.FirstRowIsHeader.title")
    @JvmField
    val FIRST_COLUMN_IS_HEADER = BasicMetaPropertyId.create("FirstColumnIsHeader", PropertyConverter.T_BOOLEAN, "property.FirstColumnIsHeader.title")
    @JvmField
    val TRIM_WHITESPACES = BasicMetaPropertyId.create("TrimWhiteSpaces", PropertyConverter.T_BOOLEAN, "property.TrimWhiteSpaces.title")

    @JvmField
    val KIND: ObjectKind = WrapperElementFactory.createKind("CSV_SOURCE", "wrapper.csv-source", "wrapper.csv-sources")

    // Each property's default matches the constructor default of its field, and NAME is built from
    // the derived name, so it changes whenever path changes.
    @JvmField
    val META: ContextMetaObjectFactory.BasicContextMetaObject<WrapperElement<CsvSourceData>> = WrapperElementFactory.createObject(KIND,
      WrapperElement::class.java,
      Factory { CsvSourceData() },
      arrayOf<BasicMetaProperty<*, *>?>(
        WrapperElementFactory.createProperty(BasicModNamedElement.NAME, "", { d: CsvSourceData -> d.name }),
        WrapperElementFactory.createProperty(PATH, "", CsvSourceData::path),
        WrapperElementFactory.createProperty(CHARSET, StandardCharsets.UTF_8, CsvSourceData::charset),
        WrapperElementFactory.createProperty(CSV_FORMAT, null, CsvSourceData::format),
        WrapperElementFactory.createProperty(DetectedColumnsData.COLUMNS, emptyList(), CsvSourceData::columns),
        WrapperElementFactory.createProperty(FIRST_ROW_IS_HEADER, false, CsvSourceData::firstRowIsHeader),
        WrapperElementFactory.createProperty(FIRST_COLUMN_IS_HEADER, false, CsvSourceData::firstColumnIsHeader),
        WrapperElementFactory.createProperty(TRIM_WHITESPACES, true, CsvSourceData::trimWhitespaces)
      ),
      null,
      null,
      arrayOf(MappingData.META)
    )
  }

  /**
   * copy alone would share the columns list with the original; copying it into a new list keeps
   * list changes apart, though the Column objects themselves are still shared.
   */
  public override fun clone() = copy(columns = columns.toMutableList())
}
