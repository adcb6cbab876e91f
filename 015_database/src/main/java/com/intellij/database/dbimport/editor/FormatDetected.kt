/*
 * Writes a detected CSV format into the model element for one identity, inside a titled
 * transaction of the controller's transaction manager, by changing the model directly.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.DatabaseBundle
import com.intellij.database.dbimport.editor.data.CsvSourceData
import com.intellij.database.dbimport.editor.editor.DbCsvFormatEditor
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.schemaEditor.DbDirectModelModifier
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.model.DbEditorModelController

internal suspend fun formatDetected(controller: DbEditorModelController, id: ElementIdentity<*>, format: DbCsvFormatEditor.DynamicCsvFormat) {
  controller.transactionManager.inTransaction(DatabaseBundle.message("progress.title.applying.csv.format.changes"), Triple(controller, id, format)) { tran ->
    DbDirectModelModifier.modifyActualModelDirectly(tran, controller) { owner ->
      val element = owner.findOrCreate(id)
      // Only an element whose wrapper delegates to CsvSourceData receives the format; for any
      // other element the let block is skipped and nothing changes.
      WrapperElementFactory.getDelegate(element, CsvSourceData::class.java)?.let { format.applyTo(it) }
    }
  }
}
