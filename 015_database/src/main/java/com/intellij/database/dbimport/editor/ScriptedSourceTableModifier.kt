/*
 * Model modifier that builds a target table from a scripted source. When perform runs, it fills
 * the table from the script's data and the mapping, and then names the table with a default
 * derived from the scripted source.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.Dbms
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.dbimport.editor.data.ScriptedSourceData
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.ModelModifier
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModTable
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.util.Version

internal class ScriptedSourceTableModifier<E>(
  private val table: BasicModTable,
  private val scriptedSource: WrapperElement<ScriptedSourceData>,
  private val dataSource: DasDataSource?,
  private val mapping: WrapperElement<MappingData>,
  private val owner: ElementOwner
): ModelModifier {
  override fun perform(root: BasicModRoot?) {
    // A scripted source has no source database, so Dbms.UNKNOWN and Version.INFINITY fill the
    // dialect and version slots.
    DbImportAutoTableManager.fillTable(table, Dbms.UNKNOWN, Version.INFINITY, scriptedSource.delegate, dataSource, mapping)
    // Naming must follow filling because it works on the filled table; the last flag is true, as
    // for CSV sources.
    DbImportAutoTableManager.setTableName(owner, dataSource, table, mapping, DbImportAutoTableManager.getScriptedSourceDefaultName(scriptedSource), true)
  }
}
