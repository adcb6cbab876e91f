/*
 * Holds the settings of one database table source, namely a data source reference, a table
 * reference and two flags, and defines the wrapper meta object that lets the model layer show and
 * edit them. META creates instances through the no-argument constructor, reads the name, flags and
 * references through the listed accessors, and resolves the table reference beneath the chosen
 * data source.
 */
package com.intellij.database.dbimport.editor.data

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.ContextMetaObjectFactory
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.model.meta.BasicMetaPropertyId
import com.intellij.database.model.meta.BasicMetaReferenceId
import com.intellij.database.model.meta.RawMetaReferenceDesc
import com.intellij.database.model.properties.BasicReference
import com.intellij.database.model.properties.PropertyConverter
import com.intellij.openapi.util.NlsSafe

data class DbTableSourceData(
  var dataSourceRef: BasicReference? = null,
  var tableRef: BasicReference? = null,
  var useCached: Boolean = false,
  var dataOnly: Boolean = true
) : Cloneable {
  /**
   * While no table reference is set, a fresh DbTableSourceData() reports "<incomplete>".
   */
  fun getName(): @NlsSafe String {
    return tableRef?.name ?: "<incomplete>"
  }

  fun getDataSourceId(): String? {
    return dataSourceRef?.name
  }

  /**
   * Delegates to the data class copy, which is shallow, so the clone shares the same
   * BasicReference objects as the original.
   */
  public override fun clone(): DbTableSourceData {
    return copy()
  }

  companion object {
    @JvmField
    val DATA_SOURCE_REF: BasicMetaReferenceId<WrapperElement<DataSourceData>> = MappingData.DATA_SOURCE_REF
    @JvmField
    val TABLE_REF: BasicMetaReferenceId<BasicLikeTable> =
      BasicMetaReferenceId.create("Table", BasicLikeTable::class.java, "property.Table.title")
    @JvmField
    val USE_CACHED: BasicMetaPropertyId<Boolean> =
      BasicMetaPropertyId.create("UseCached", PropertyConverter.T_BOOLEAN, "property.UseCached.title")
    @JvmField
    val DATA_ONLY: BasicMetaPropertyId<Boolean> =
      BasicMetaPropertyId.create("DataOnly", PropertyConverter.T_BOOLEAN, "property.DataOnly.title")
    @JvmField
    val KIND: ObjectKind = WrapperElementFactory.createKind("DB_SOURCE", "wrapper.db-source", "wrapper.db-sources")
    /**
     * The defaults passed to createProperty (false for UseCached, true for DataOnly) match the
     * constructor defaults.
     */
    @JvmField
    val META: ContextMetaObjectFactory.BasicContextMetaObject<WrapperElement<DbTableSourceData>> = WrapperElementFactory.createObject(KIND, WrapperElement::class.java, { DbTableSourceData() },
      arrayOf(
        WrapperElementFactory.createProperty(BasicModNamedElement.NAME, "", DbTableSourceData::getName,
          null, 2),
        WrapperElementFactory.createProperty(USE_CACHED, false, DbTableSourceData::useCached, 0),
        WrapperElementFactory.createProperty(DATA_ONLY, true, DbTableSourceData::dataOnly, 0)
      ),
      run {
        val dataSourceRefMeta = WrapperElementFactory.createReference(DATA_SOURCE_REF, DbTableSourceData::dataSourceRef, 0)
        // The data source reference starts from a FakeRootData wrapper and targets objects of
        // DataSourceData kind.
        dataSourceRefMeta.bind(RawMetaReferenceDesc(dataSourceRefMeta.getId().targetClass,
          RawMetaReferenceDesc.RawMetaObject.rawWrapperMeta(FakeRootData.KIND),
          arrayOf(RawMetaReferenceDesc.RawMetaObject.rawMeta(dataSourceRefMeta.getId().targetClass, DataSourceData.KIND)),
          false))
        // This must follow the data source binding, because that meta is passed below as the
        // parent for resolving the table.
        val tableRefMeta = WrapperElementFactory.createReference(TABLE_REF, DbTableSourceData::tableRef, 0)
        // the table is resolved relative to the data source reference
        tableRefMeta.bind(RawMetaReferenceDesc(tableRefMeta.getId().targetClass, dataSourceRefMeta,
          arrayOf(RawMetaReferenceDesc.RawMetaObject.rawMeta(tableRefMeta.getId().targetClass)),
          false))
        arrayOf(dataSourceRefMeta, tableRefMeta)
      },
      null,
      arrayOf(MappingData.META)
    )
  }
}
