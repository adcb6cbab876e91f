/*
 * Model modifier that builds a target table from a CSV source. When perform runs, it first fills
 * the table from the CSV data and the mapping, and then sets the table's name, passing a default
 * name computed from the CSV source.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.Dbms
import com.intellij.database.dbimport.editor.data.CsvSourceData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.ModelModifier
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModTable
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.util.Version

internal class CsvSourceTableModifier<E>(
  private val table: BasicModTable,
  private val csvSource: WrapperElement<CsvSourceData>,
  private val dataSource: DasDataSource?,
  private val mapping: WrapperElement<MappingData>,
  private val owner: ElementOwner
): ModelModifier {
  override fun perform(root: BasicModRoot?) {
    // CSV has no source database, so Dbms.UNKNOWN and Version.INFINITY are passed where a source
    // dialect and version would go.
    DbImportAutoTableManager.fillTable(table, Dbms.UNKNOWN, Version.INFINITY, csvSource.delegate, dataSource, mapping)
    // Naming comes after filling, so it works on the filled table; the final flag is true, as for
    // query and scripted sources.
    DbImportAutoTableManager.setTableName(owner, dataSource, table, mapping, DbImportAutoTableManager.getCsvSourceDefaultName(csvSource), true)
  }
}
