/*
 * Feeds a three-column Swing table that lists, for one selected diff element, each visible
 * metadata property with its origin and target values as strings. setElements loads an element
 * pair and its diff status, takes the property list from whichever side exists, and fetches the
 * dbms-specific helper used for titles; clear resets all of that. getRowStatus refines the
 * element's status per row: only a MODIFIED element is compared property by property, so unchanged
 * properties of a changed element read as SAME.
 */
package com.intellij.database.model.migration

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.meta.BasicMetaId
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.model.properties.BasicReference
import com.intellij.database.util.DbImplUtilCore
import com.intellij.openapi.diagnostic.Logger

import javax.swing.table.AbstractTableModel

class DbPropsDiffTableModel: AbstractTableModel() {
  private var status: DiffStatus? = null
  private var originElement: BasicElement? = null
  private var targetElement: BasicElement? = null
  var properties: List<BasicMetaProperty<BasicElement, *>> = emptyList()
  private var modelHelper: ModelHelper? = null

  override fun getRowCount(): Int = properties.size
  override fun getColumnCount(): Int = Column.values().size
  override fun getColumnName(column: Int): String = when (column) {
    Column.PROPERTY.index -> DatabaseBundle.message("migration.meta.properties.diff.table.tab.parameter")
    Column.ORIGIN.index -> DatabaseBundle.message("migration.meta.properties.diff.table.tab.origin")
    Column.TARGET.index -> DatabaseBundle.message("migration.meta.properties.diff.table.tab.target")
    else -> throw AssertionError()
  }

  override fun getValueAt(rowIndex: Int, columnIndex: Int) = properties[rowIndex].let { property ->
    when (columnIndex) {
      // The title comes from the meta object of whichever element is present, so setElements must
      // have run first or the helper and element assertions throw.
      Column.PROPERTY.index -> modelHelper!!.getTitle((originElement ?: targetElement)!!.metaObject, property.id as BasicMetaId)
      Column.ORIGIN.index   -> getPropertyStringValue(originElement, property)
      Column.TARGET.index   -> getPropertyStringValue(targetElement, property)
      else -> throw AssertionError()
    }
  }

  /**
   * A missing side shows an empty string, while a present side whose value is null shows the text
   * "null", so the two cases stay visible apart.
   */
  private fun <E: BasicElement, T> getPropertyStringValue(element: E?, parameter: BasicMetaProperty<E, T>): String =
    if (element != null) BasicMetaUtils.getPropertyStringValue(element, parameter) ?: "null"
    else ""

  fun getRowStatus(rowIndex: Int): DiffStatus {
    if (rowIndex !in 0..rowCount) throw IllegalArgumentException()
    // Any status other than MODIFIED applies to every row; for example, an ADDED element marks all
    // its rows ADDED. A null status makes the assertion throw, which happens after clear.
    if (status != DiffStatus.MODIFIED) return status!!

    val property = properties[rowIndex]
    val origin = originElement
    val target = targetElement
    // A MODIFIED status should come with both sides, so a missing one is logged and the row falls
    // back to SAME instead of failing.
    if (origin == null || target == null) {
      Logger.getInstance(DbPropsDiffTableModel::class.java).warn("Some elements are null for modified node: origin=$origin, target=$target")
      return DiffStatus.SAME
    }
    val originValue = property.get(origin)
    val targetValue = property.get(target)
    return compareProperties(originValue, targetValue)
  }

  /**
   * Both null gives SAME, one null gives MODIFIED; for example, null against "x" is MODIFIED.
   */
  private fun compareProperties(originValue: Any?, targetValue: Any?): DiffStatus {
    if (originValue == null && targetValue == null) return DiffStatus.SAME
    if (originValue == null || targetValue == null) return DiffStatus.MODIFIED
    // References are compared with isEquivalent rather than equals; all other values use plain
    // equality.
    return if (originValue is BasicReference && targetValue is BasicReference) compareReferences(originValue, targetValue)
    else if (originValue == targetValue) DiffStatus.SAME else DiffStatus.MODIFIED
  }

  private fun compareReferences(originValue: BasicReference, targetValue: BasicReference): DiffStatus {
    return if (originValue.isEquivalent(targetValue)) DiffStatus.SAME else DiffStatus.MODIFIED
  }

  fun clear() {
    status = null
    originElement = null
    targetElement = null
    modelHelper = null
    properties = emptyList()
    fireTableDataChanged()
  }

  private fun getProperties(element: BasicElement): List<BasicMetaProperty<BasicElement, *>> {
    val metaObject = BasicMetaUtils.getMetaObject(element)
    // Internal and abstract properties are dropped, and the rest are collected into a mutable list
    // that is then handed to prepareProperties.
    val properties = metaObject.allProperties.filterTo(arrayListOf()) { !it.isInternal && !it.isAbstract }
    // Side effect: the helper later used for row titles is chosen here, from the dbms of the given
    // element.
    modelHelper = DbImplUtilCore.getModelHelper(DbImplUtilCore.getDbms(element))
    modelHelper!!.prepareProperties(metaObject, properties)
    return properties
  }

  fun setElements(originElement: BasicElement?, targetElement: BasicElement?, status: DiffStatus?) {
    // && binds tighter than ||, so this clears when both elements are null or when the status is
    // null.
    if (originElement == null && targetElement == null || status == null) {
      clear()
      return
    }
    this.status = status
    this.originElement = originElement
    this.targetElement = targetElement
    // The origin is preferred, so when both sides exist the rows follow the origin element's
    // properties.
    properties = getProperties(originElement ?: targetElement!!)
    // A structure change rather than a data change is fired, because the column titles and row set
    // are rebuilt for the new element.
    fireTableStructureChanged()
  }

  private enum class Column(val index: Int) {
    PROPERTY(0),
    ORIGIN(1),
    TARGET(2)
  }
}
