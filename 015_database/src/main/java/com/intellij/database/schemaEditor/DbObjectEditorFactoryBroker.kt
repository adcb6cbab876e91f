/*
 * Sends object-editor creation and the big-SQL-editor check to a per-DBMS factory. Each call asks
 * the controller's model controller for the DBMS of the model's identity, picks that DBMS's
 * factory and forwards the same arguments to it unchanged.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.state.DbModelState
import com.intellij.database.schemaEditor.model.state.DbTextModelState
import com.intellij.database.schemaEditor.ui.DbEditor
import com.intellij.database.schemaEditor.ui.DbEditorController

open class DbObjectEditorFactoryBroker : DbObjectEditorFactory {
  override fun <E : BasicElement, S : DbModelState> createObjectEditor(controller: DbEditorController, model: DbModelRef<E, S>): DbEditor<E, S>? {
    val delegate = getDelegate(controller, model)
    return delegate.createObjectEditor(controller, model)
  }

  override fun isBigSqlEditor(controller: DbEditorController, model: DbModelRef<*, DbTextModelState>): Boolean {
    val delegate = getDelegate(controller, model)
    return delegate.isBigSqlEditor(controller, model)
  }

  /**
   * The delegate is looked up again on every call rather than stored, so each model is served by
   * the factory of its own DBMS.
   */
  private fun <E : BasicElement, S : DbModelState> getDelegate(controller: DbEditorController, model: DbModelRef<E, S>): DbmsObjectEditorFactory {
    return DbmsObjectEditorFactories.forDbms(controller.modelController.getDbms(model.identity))
  }
}
