/*
 * Picks a custom editor for each import-dialog model, first by state type, then by the model's
 * internal key together with a state type. Anything unmatched falls back to the base broker. Keys
 * are compared by identity, so only the exact key constants match. The factory also marks the
 * query source text as a big SQL editor.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.csv.CsvFormat
import com.intellij.database.dbimport.editor.data.CsvSourceData
import com.intellij.database.dbimport.editor.data.DbQuerySourceData
import com.intellij.database.dbimport.editor.data.DbTableSourceData
import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.dbimport.editor.data.ScriptedSourceData
import com.intellij.database.dbimport.editor.editor.DbAutoDefinitionEditor
import com.intellij.database.dbimport.editor.editor.DbAutoReferenceEditor
import com.intellij.database.dbimport.editor.editor.DbCharsetEditor
import com.intellij.database.dbimport.editor.editor.DbCrossDsReferenceEditor
import com.intellij.database.dbimport.editor.editor.DbCsvColumnsEditor
import com.intellij.database.dbimport.editor.editor.DbCsvFormatEditor
import com.intellij.database.dbimport.editor.editor.DbErrorsPathEditor
import com.intellij.database.dbimport.editor.editor.DbMappingColumnsEditor
import com.intellij.database.dbimport.editor.editor.DbPathEditor
import com.intellij.database.dbimport.editor.editor.DbScriptLoaderEditor
import com.intellij.database.dbimport.editor.model.state.DbAutoDefinitionState
import com.intellij.database.dbimport.editor.model.state.DbAutoReferenceModelState
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.schemaEditor.DbObjectEditorFactoryBroker
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState
import com.intellij.database.schemaEditor.model.state.DbDirectReferenceModelState
import com.intellij.database.schemaEditor.model.state.DbModelState
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState
import com.intellij.database.schemaEditor.model.state.DbTextModelState
import com.intellij.database.schemaEditor.ui.DbEditor
import com.intellij.database.schemaEditor.ui.DbEditorController
import java.nio.charset.Charset

internal class DbImportEditorFactory : DbObjectEditorFactoryBroker() {
  /**
   * The casts to DbEditor<E, S> rest on the state check in each branch, and the key fixes the
   * concrete value type, which the compiler cannot check.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <E : BasicElement, S : DbModelState> createObjectEditor(controller: DbEditorController, model: DbModelRef<E, S>): DbEditor<E, S>? {
    val state = model.state
    // This is checked before any key, so an auto-definition state gets its editor whatever key the
    // model has.
    if (state is DbAutoDefinitionState) {
      return DbAutoDefinitionEditor(controller, model.castState(state)) as DbEditor<E, S>
    }
    // Each branch below needs both the key and the matching state class. A known key with another
    // state type falls through to later branches and then to the base broker.
    val key = model.getModelInternalKey()
    // Both collection branches pass the state through tryCast with their own key before the editor
    // gets it.
    if (key === MappingData.COLUMN_MAPPINGS && state is DbCollectionModelState<*>) {
      return DbMappingColumnsEditor(controller, model.castState(state.tryCast(MappingData.COLUMN_MAPPINGS))) as DbEditor<E, S>
    }
    if (key === DetectedColumnsData.COLUMNS && state is DbCollectionModelState<*>) {
      return DbCsvColumnsEditor(controller, model.castState(state.tryCast(DetectedColumnsData.COLUMNS))) as DbEditor<E, S>
    }
    if (key === MappingData.TABLE_REF && state is DbAutoReferenceModelState<*>) {
      return DbAutoReferenceEditor(controller, model.castState(state)) as DbEditor<E, S>
    }
    // Schema references, source table references and query target references all use the
    // cross-data-source reference editor.
    if (key === MappingData.SCHEMA_REF && state is DbDirectReferenceModelState<*>) {
      return DbCrossDsReferenceEditor(controller, model.castState(state)) as DbEditor<E, S>
    }
    if (key === DbTableSourceData.TABLE_REF && state is DbDirectReferenceModelState<*>) {
      return DbCrossDsReferenceEditor(controller, model.castState(state)) as DbEditor<E, S>
    }
    if (key === DbQuerySourceData.TARGET_REF && state is DbDirectReferenceModelState<*>) {
      return DbCrossDsReferenceEditor(controller, model.castState(state)) as DbEditor<E, S>
    }
    // Two text keys get separate editors: the CSV source path and the errors path.
    if (key === CsvSourceData.PATH && state is DbTextModelState) {
      return DbPathEditor(controller, model.castState(state)) as DbEditor<E, S>
    }
    if (key === MappingData.ERRORS_PATH && state is DbTextModelState) {
      return DbErrorsPathEditor(controller, model.castState(state)) as DbEditor<E, S>
    }
    // For single-value states the key decides the value type: Charset for CHARSET, CsvFormat for
    // CSV_FORMAT and String for LOADER. Erasure leaves these casts unchecked at runtime.
    if (key === CsvSourceData.CHARSET && state is DbSingleValueModelState<*>) {
      return DbCharsetEditor(controller, model.castState(state as DbSingleValueModelState<Charset>)) as DbEditor<E, S>
    }
    if (key === CsvSourceData.CSV_FORMAT && state is DbSingleValueModelState<*>) {
      return DbCsvFormatEditor(controller, model.castState(state as DbSingleValueModelState<CsvFormat>)) as DbEditor<E, S>
    }
    if (key === ScriptedSourceData.LOADER && state is DbSingleValueModelState<*>) {
      return DbScriptLoaderEditor(controller, model.castState(state as DbSingleValueModelState<String>)) as DbEditor<E, S>
    }
    // For example, a text state under the query key matches no branch above, so the base broker
    // builds it.
    return super.createObjectEditor(controller, model)
  }

  override fun isBigSqlEditor(controller: DbEditorController, model: DbModelRef<*, DbTextModelState>): Boolean {
    // This keeps every case the base class treats as big and adds the query source's text.
    return super.isBigSqlEditor(controller, model) || model.getModelInternalKey() === DbQuerySourceData.QUERY
  }
}
