/*
 * Model modifier that builds a target table from a database query source. It fills the table's
 * columns from the query data and the mapping, using the query's source dialect and version, then
 * sets the table name with a default computed from the query source.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.Dbms
import com.intellij.database.dbimport.editor.data.DbQuerySourceData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.ModelModifier
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModTable
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.util.Version

internal class DbQuerySourceTableModifier<E>(
  private val table: BasicModTable,
  private val srcDbms: Dbms?,
  private val srcVersion: Version?,
  private val querySource: WrapperElement<DbQuerySourceData>,
  private val dataSource: DasDataSource?,
  private val mapping: WrapperElement<MappingData>,
  private val owner: ElementOwner
): ModelModifier {
  override fun perform(root: BasicModRoot?) {
    // srcDbms and srcVersion are nullable fields, but both must be set before perform runs; a null
    // here makes !! throw NullPointerException.
    DbImportAutoTableManager.fillTable(table, srcDbms!!, srcVersion!!, querySource.delegate, dataSource, mapping)
    // Naming runs after filling, with true as the last flag.
    DbImportAutoTableManager.setTableName(owner, dataSource, table, mapping, DbImportAutoTableManager.getQuerySourceDefaultName(querySource), true)
  }
}
