/*
 * Stores detection results for one identity in the element's DetectedColumnsData delegate through
 * a direct model change in the given transaction; an element lacking that delegate stays
 * unchanged.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.editor.data.CsvSourceData
import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.ScriptedSourceData
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.schemaEditor.DbDirectModelModifier
import com.intellij.database.schemaEditor.DbModelTransactionManager
import com.intellij.database.schemaEditor.ElementIdentity

internal fun DbImportDataPreviewManager.updateDetectedColumns(
  transaction: DbModelTransactionManager.DbModelTransaction,
  id: ElementIdentity<*>,
  detectedFRIH: Boolean?,
  columns: List<DbImportDataPreviewManager.Companion.SimpleColumn>,
  data: DbImportDataPreviewManager.PreviewData<*>,
) = DbDirectModelModifier.modifyActualModelDirectly(transaction, myController) { owner ->
  val element = owner.findOrCreate(id)
  WrapperElementFactory.getDelegate(element, DetectedColumnsData::class.java)?.let {
    // An existing header flag is kept; only a null one takes the detected value, which may itself
    // be null.
    if (it is ScriptedSourceData && it.firstRowIsHeader == null) it.firstRowIsHeader = detectedFRIH
    it.columns = DbImportDataPreviewManager.updateColumns(it.columns, columns)
    // The charset is copied only when the preview and the delegate are both CSV and the preview
    // has a file.
    if (data is DbImportDataPreviewManager.CsvPreviewData && it is CsvSourceData) data.myFile?.let { file -> it.charset = file.charset }
  }
}
