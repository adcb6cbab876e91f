/*
 * Declares how object editors are made: createObjectEditor builds an editor for a model reference
 * under a controller and may return null, while isBigSqlEditor decides this for text-state models.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.state.DbModelState
import com.intellij.database.schemaEditor.model.state.DbTextModelState
import com.intellij.database.schemaEditor.ui.DbEditor
import com.intellij.database.schemaEditor.ui.DbEditorController

interface DbObjectEditorFactory {
  fun <E : BasicElement, S : DbModelState> createObjectEditor(controller: DbEditorController, modelRef: DbModelRef<E, S>): DbEditor<E, S>?

  fun isBigSqlEditor(controller: DbEditorController, model: DbModelRef<*, DbTextModelState>): Boolean
}
