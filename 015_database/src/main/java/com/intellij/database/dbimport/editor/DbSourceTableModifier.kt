/*
 * Model modifier that builds a target table from an existing source table, which may live in
 * another data source (srcDs). When perform runs, it fills the table from srcTable and the
 * mapping, then names the table with a default derived from srcTable.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.editor.data.DbTableSourceData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.model.ModelModifier
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModTable
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.psi.DbDataSource
import com.intellij.database.schemaEditor.ElementOwner

internal class DbSourceTableModifier<E>(
  private val table: BasicModTable,
  private val dataSource: DbDataSource?,
  private val srcTable: BasicLikeTable,
  private val srcDs: DbDataSource?,
  private val mapping: WrapperElement<MappingData>,
  private val dbSource: WrapperElement<DbTableSourceData>,
  private val owner: ElementOwner
): ModelModifier {
  override fun perform(root: BasicModRoot?) {
    // The dataOnly flag is read from the wrapped source data each time perform runs, not when the
    // modifier is built.
    DbImportAutoTableManager.fillTable(table, dataSource, srcTable, srcDs, mapping, dbSource.delegate.dataOnly)
    // Unlike the CSV, query and scripted modifiers, this one passes false as the last naming
    // argument.
    DbImportAutoTableManager.setTableName(owner, dataSource, table, mapping, DbImportAutoTableManager.getTableDefaultName(srcTable), false)
  }
}
