/*
 * Holds the settings of a query-based import source: name, data source and namespace references,
 * query text, cache flag and detected columns. META exposes these to the wrapper-element model by
 * pairing each property and reference id with an accessor on this class. The namespace reference
 * is bound relative to the data source reference, so META must build the data source reference
 * first. getName derives a display label from whichever fields are filled in, and clone gives the
 * copy its own columns list.
 */
package com.intellij.database.dbimport.editor.data

import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.model.meta.BasicMetaPropertyId
import com.intellij.database.model.meta.BasicMetaReference
import com.intellij.database.model.meta.BasicMetaReferenceId
import com.intellij.database.model.meta.RawMetaReferenceDesc
import com.intellij.database.model.properties.BasicReference
import com.intellij.database.model.properties.PropertyConverter
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.text.nullize
import kotlin.jvm.JvmField

data class DbQuerySourceData(
  var queryName: String? = null,
  var dataSourceRef: BasicReference? = null,
  var namespaceRef: BasicReference? = null,
  var query: String = "",
  var useCached: Boolean = false,
  override var columns: List<DetectedColumnsData.Column> = emptyList()
) : DetectedColumnsData, Cloneable {
  companion object {
    /**
     * Reuses the id from MappingData rather than creating a new one, so both use the same data
     * source property id.
     */
    @JvmField
    val DATA_SOURCE_REF = MappingData.DATA_SOURCE_REF

    @JvmField
    val TARGET_REF = BasicMetaReferenceId.create("Target", BasicNamespace::class.java, "property.Target.title")

    @JvmField
    val QUERY = BasicMetaPropertyId.create("Query", PropertyConverter.T_STRING, "property.Query.title")

    /**
     * Reuses the cache flag id from DbTableSourceData.
     */
    @JvmField
    val USE_CACHED = DbTableSourceData.USE_CACHED

    @JvmField
    val KIND = WrapperElementFactory.createKind("QUERY_SOURCE", "wrapper.query-source", "wrapper.query-sources")

    @JvmField
    val META = run {
      // the target reference is resolved relative to the data source reference
      var dataSource: BasicMetaReference<*, *>? = null
      // Array elements are evaluated in order, so the also block assigns dataSource before the
      // second reference reads it in its bind call.
      WrapperElementFactory.createObject(KIND,
                                         WrapperElement::class.java,
                                         ::DbQuerySourceData,
                                         arrayOf(
                                           WrapperElementFactory.createProperty(BasicModNamedElement.NAME, "", DbQuerySourceData::getName, null, 2),
                                           WrapperElementFactory.createProperty(QUERY, "", DbQuerySourceData::query, 0),
                                           WrapperElementFactory.createProperty(DetectedColumnsData.COLUMNS, listOf(), DbQuerySourceData::columns, 0),
                                           WrapperElementFactory.createProperty(USE_CACHED, false, DbQuerySourceData::useCached, 0)
                                         ), arrayOf(
        WrapperElementFactory.createReference(DATA_SOURCE_REF, DbQuerySourceData::dataSourceRef, 0).apply {
          // The data source reference looks under the FakeRootData wrapper root and targets
          // DataSourceData elements only.
          bind(RawMetaReferenceDesc(id.targetClass,
                                    RawMetaReferenceDesc.RawMetaObject.rawWrapperMeta(FakeRootData.KIND),
                                    arrayOf(RawMetaReferenceDesc.RawMetaObject.rawMeta(id.targetClass, DataSourceData.KIND)),
                                    false))
        }.also { dataSource = it },
        WrapperElementFactory.createReference(TARGET_REF, DbQuerySourceData::namespaceRef, 0).apply {
          bind(RawMetaReferenceDesc(id.targetClass,
                                    dataSource,
                                    arrayOf(RawMetaReferenceDesc.RawMetaObject.rawMeta(id.targetClass)),
                                    false))
        }
      ), null, arrayOf(MappingData.META))
    }
  }

  /**
   * Falls through in priority order. A blank query counts as absent, because nullize(true) turns
   * whitespace-only text into null. For example, with queryName null and query "   ", the label is
   * the namespace reference's name, or "<incomplete>" if that reference is null.
   */
  fun getName(): String {
    return queryName
           ?: query.nullize(true)?.let { StringUtil.shortenTextWithEllipsis(it, 30, 10) }
           ?: namespaceRef?.name
           ?: "<incomplete>"
  }

  val dataSourceId: String?
    get() = dataSourceRef?.name

  /**
   * The data-class copy shares field references, so wrapping columns in a new ArrayList keeps the
   * clone's list separate from this one.
   */
  public override fun clone(): DbQuerySourceData {
    return copy(columns = ArrayList(columns))
  }
}
