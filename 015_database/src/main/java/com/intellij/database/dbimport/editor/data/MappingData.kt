/*
 * Holds the settings for importing data into a target table: references to a data source, schema
 * and table, the column mappings and the error-handling flags. The companion objects describe
 * these fields to the database model's meta system as property ids and reference ids. They also
 * turn column mappings into text and back, three lines per column. META builds the wrapper object
 * kind from a factory that makes an empty MappingData, a set of properties and a chain of
 * references in which the schema is resolved under the data source and the table under the schema.
 */
package com.intellij.database.dbimport.editor.data

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.basic.ContextMetaObjectFactory
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.model.meta.BasicMetaPropertyId
import com.intellij.database.model.meta.BasicMetaReferenceId
import com.intellij.database.model.meta.BasicMetaType
import com.intellij.database.model.meta.RawMetaReferenceDesc
import com.intellij.database.model.properties.BasicReference
import com.intellij.database.model.properties.PropertyConverter
import com.intellij.openapi.util.Factory
import com.intellij.util.text.nullize
import kotlin.jvm.JvmField

data class MappingData(
  var dataSourceRef: BasicReference? = null,
  var schemaRef: BasicReference? = null,
  var tableRef: BasicReference? = null,
  var definesTable: Boolean = false,
  var isAutoName: Boolean = false,
  var columnMappings: List<ColumnMapping> = emptyList(),
  var dumpErrors: Boolean = true,
  var errorsPath: String = "",
  var inconvertibleAsNull: Boolean = false,
  var disableConstraints: Boolean = false,
) {
  /**
   * With no table reference, name is the empty string, while nameOpt stays null so callers can
   * tell the two cases apart.
   */
  val name: String get() = nameOpt ?: ""
  val nameOpt: String? get() = tableRef?.name
  /**
   * This is the name of the data source reference; there is no separate identifier field.
   */
  val dataSourceId: String? get() = dataSourceRef?.name

  /**
   * The text form holds only srcId, tgtName and tgtTypeOverride, so a mapping read back from text
   * always has isAuto at its default of false.
   */
  data class ColumnMapping(
    val srcId: DetectedColumnsData.ColId,
    val tgtName: String,
    val tgtTypeOverride: String?,
    val isAuto: Boolean = false,
  ) {
    companion object {
      /**
       * Since force is true here, importColumn returns a mapping even for empty input. For
       * example, the lines "a", "b" and "" give ColumnMapping(ColId("a"), "b", null).
       */
      @JvmField
      val T_COLUMN_MAPPING: BasicMetaType<ColumnMapping> = BasicMetaType.createType(
        ColumnMapping::class.java,
        { str ->
          importColumn(PropertyConverter.MultilineImporter(str, true), true)!!
        },
        { clm ->
          exportColumn(PropertyConverter.MultilineExporter(), clm).build()
        }
      )

      /**
       * Both a null and an empty string parse to an empty list, because optImporter returns no
       * importer for either.
       */
      @JvmField
      val T_LIST_OF_COLUMN_MAPPING: BasicMetaType.CollectionMetaType<ColumnMapping, List<ColumnMapping>> =
        BasicMetaType.CollectionMetaType<ColumnMapping, List<ColumnMapping>>(
          List::class.java,
          T_COLUMN_MAPPING,
          { str ->
            // columns are read one after another until the importer runs out of lines
            optImporter(str)?.let { mlImporter ->
              generateSequence { importColumn(mlImporter, false) }.toList()
            } ?: emptyList()
          },
          { clms ->
            val mlExporter = PropertyConverter.MultilineExporter()
            // One exporter is shared by all columns, so the output is their three-line groups
            // joined in list order, which is the order importColumn reads them back.
            clms.forEach { exportColumn(mlExporter, it) }
            mlExporter.build()
          }
        )

      /**
       * Empty input gives null rather than an importer, so the list parser ends up with emptyList
       * instead of trying to read a column from nothing.
       */
      private fun optImporter(str: String?): PropertyConverter.MultilineImporter? = str?.let {
        if (it.isEmpty()) null else PropertyConverter.MultilineImporter(it, true)
      }

      // with force a column is read even when the importer reports no further lines
      private fun importColumn(importer: PropertyConverter.MultilineImporter, force: Boolean): ColumnMapping? {
        // Without force, a null is returned once hasNext is false, and that null is what stops
        // generateSequence in the list parser.
        val mlImporter = importer.takeIf { force || it.hasNext() } ?: return null
        // Missing lines read as "" through nextOr. An empty third line becomes a null type
        // override through nullize, undoing the "" that exportColumn writes for null.
        return ColumnMapping(
          DetectedColumnsData.ColId(mlImporter.nextOr("")),
          mlImporter.nextOr(""),
          mlImporter.nextOr("").nullize()
        )
      }

      /**
       * Each column is written as exactly three lines, in the same order importColumn reads them:
       * source id, target name, then type override.
       */
      private fun exportColumn(exporter: PropertyConverter.MultilineExporter, column: ColumnMapping): PropertyConverter.MultilineExporter {
        return exporter.apply {
          append(column.srcId.value).newLine()
          append(column.tgtName).newLine()
          append(column.tgtTypeOverride ?: "").newLine()
        }
      }
    }
  }

  companion object {
    /**
     * Each reference id pairs a key with the target element class and a title key; META binds them
     * to the MappingData fields.
     */
    @JvmField
    val DATA_SOURCE_REF: BasicMetaReferenceId<WrapperElement<DataSourceData>> =
      BasicMetaReferenceId.create("DataSource", WrapperElement::class.java, "property.DataSource.title")
    @JvmField
    val SCHEMA_REF: BasicMetaReferenceId<BasicSchema> =
      BasicMetaReferenceId.create("Schema", BasicSchema::class.java, "property.Schema.title")
    @JvmField
    val TABLE_REF: BasicMetaReferenceId<BasicTable> =
      BasicMetaReferenceId.create("Table", BasicTable::class.java, "property.Table.title")
    @JvmField
    val DEFINES_TABLE: BasicMetaPropertyId<Boolean> =
      BasicMetaPropertyId.create("DefinesTable", PropertyConverter.T_BOOLEAN, "property.DefinesTable.title")
    @JvmField
    val COLUMN_MAPPINGS: BasicMetaPropertyId<List<ColumnMapping>> =
      BasicMetaPropertyId.create("Mapping", ColumnMapping.T_LIST_OF_COLUMN_MAPPING, "property.Mapping.title")
    @JvmField
    val AUTO_NAME: BasicMetaPropertyId<Boolean> =
      BasicMetaPropertyId.create("AutoName", PropertyConverter.T_BOOLEAN, "property.AutoName.title")
    @JvmField
    val DUMP_ERRORS: BasicMetaPropertyId<Boolean> =
      BasicMetaPropertyId.create("DumpErrors", PropertyConverter.T_BOOLEAN, "property.DumpErrors.title")
    @JvmField
    val ERRORS_PATH: BasicMetaPropertyId<String> =
      BasicMetaPropertyId.create("ErrorsPath", PropertyConverter.T_STRING, "property.ErrorsPath.title")
    @JvmField
    val INCONVERTIBLE_AS_NULL: BasicMetaPropertyId<Boolean> =
      BasicMetaPropertyId.create("InconvertibleAsNull", PropertyConverter.T_BOOLEAN, "property.InconvertibleAsNull.title")
    @JvmField
    val DISABLE_CONSTRAINTS: BasicMetaPropertyId<Boolean> =
      BasicMetaPropertyId.create("DisableConstraints", PropertyConverter.T_BOOLEAN, "property.DisableConstraints.title")
    /**
     * KIND is the object kind under which META registers mapping wrapper elements.
     */
    @JvmField
    val KIND: ObjectKind = WrapperElementFactory.createKind("MAPPING", "wrapper.mapping", "wrapper.mappings")

    @JvmField
    val META: ContextMetaObjectFactory.BasicContextMetaObject<WrapperElement<MappingData>> = run {
      val factory = Factory<MappingData> { MappingData() }
      // Each property pairs a meta id with a default value and the MappingData member it reads;
      // name is derived from the table reference.
      val propertys = arrayOf<BasicMetaProperty<*, *>>(
        WrapperElementFactory.createProperty(BasicModNamedElement.NAME, "", MappingData::name, null, 2),
        WrapperElementFactory.createProperty(DEFINES_TABLE, false, MappingData::definesTable, 1),
        WrapperElementFactory.createProperty(AUTO_NAME, false, MappingData::isAutoName, 0),
        WrapperElementFactory.createProperty(COLUMN_MAPPINGS, null, MappingData::columnMappings, 0),
        WrapperElementFactory.createProperty(DUMP_ERRORS, true, MappingData::dumpErrors, 0),
        WrapperElementFactory.createProperty(ERRORS_PATH, "", MappingData::errorsPath, 0),
        WrapperElementFactory.createProperty(INCONVERTIBLE_AS_NULL, false, MappingData::inconvertibleAsNull, 0),
        WrapperElementFactory.createProperty(DISABLE_CONSTRAINTS, false, MappingData::disableConstraints, 0)
      )
      // The data source is looked up among DataSourceData objects under the FakeRootData wrapper,
      // which makes it the root of the reference chain.
      val dataSourceRef = WrapperElementFactory.createReference(DATA_SOURCE_REF, MappingData::dataSourceRef, 0).apply {
        bind(RawMetaReferenceDesc(id.targetClass,
                                  RawMetaReferenceDesc.RawMetaObject.rawWrapperMeta(FakeRootData.KIND),
                                  arrayOf(RawMetaReferenceDesc.RawMetaObject.rawMeta(id.targetClass, DataSourceData.KIND)),
                                  false))
      }
      // Passing dataSourceRef as the parent resolves the schema within the chosen data source, so
      // dataSourceRef must be built first.
      val schemaRef = WrapperElementFactory.createReference(SCHEMA_REF, MappingData::schemaRef, 0).apply {
        bind(RawMetaReferenceDesc(id.targetClass, dataSourceRef,
                                  arrayOf(RawMetaReferenceDesc.RawMetaObject.rawMeta(id.targetClass)),
                                  false))
      }
      // The table is resolved under schemaRef and limited to objects of kind TABLE.
      val tableRef = WrapperElementFactory.createReference(TABLE_REF, MappingData::tableRef, 0).apply {
        bind(RawMetaReferenceDesc(id.targetClass, schemaRef,
                                  arrayOf(RawMetaReferenceDesc.RawMetaObject.rawMeta(id.targetClass, ObjectKind.TABLE)),
                                  false))
      }
      // References are listed from parent to child, in the same order in which they were built and
      // bound.
      WrapperElementFactory.createObject(KIND, WrapperElement::class.java, factory, propertys, arrayOf(dataSourceRef, schemaRef, tableRef), null, null)
    }
  }

  /**
   * The copy is shallow: the backup shares the reference objects and the columnMappings list, but
   * later reassignments of the original's var fields do not change it.
   */
  fun backup() = this.copy()
}
