/*
 * Keeps one shared auto-reference state in sync with several per-element models edited together.
 * Reset summarizes the models into the shared state and flags it inconsistent when they disagree.
 * Apply then pushes the shared state back to every model, unless the state is still inconsistent.
 */
package com.intellij.database.dbimport.editor.model.applier

import com.intellij.database.dbimport.editor.model.state.DbAutoReferenceModelState
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelBase

class DbAutoReferenceMultiApplier<E : BasicElement, T : BasicElement, S : DbAutoReferenceModelState<T>> :
  DbEditorModelBase.MultiApplierBase<E, S>() {
  override fun applyImpl(model: DbEditorModel<E, S>, owner: ElementOwner, models: List<DbEditorModel<E, S>>) {
    // While the summary is inconsistent, apply leaves every model untouched.
    if ((model.state as DbAutoReferenceModelState<*>?)!!.isInconsistent) return
    for (m in models as List<DbEditorModel<*, *>>) {
      // Auto naming also sets definesTable on each model. Manual naming copies the shared value
      // and leaves definesTable as it was.
      if ((model.state as DbAutoReferenceModelState<*>?)!!.isAutoName) {
        (m.state as DbAutoReferenceModelState<*>?)!!.isAutoName = true
        (m.state as DbAutoReferenceModelState<*>?)!!.definesTable = true
      }
      else {
        (m.state as DbAutoReferenceModelState<*>?)!!.isAutoName = false
        (m.state as DbAutoReferenceModelState<*>?)!!.setValue((model.state as DbAutoReferenceModelState<*>?)!!.value)
      }
    }
  }

  override fun resetImpl(model: DbEditorModel<E, S>, owner: ElementOwner, models: List<DbEditorModel<E, S>>) {
    val first = if (models.isEmpty()) null else models.get(0) as DbEditorModel<*, *>
    // An empty model list counts as auto-named and consistent, because any() over no models is
    // false.
    val isAuto = first == null || (first.state as DbAutoReferenceModelState<*>?)!!.isAutoName
    val value = if (first == null) "" else (first.state as DbAutoReferenceModelState<*>?)?.getValue() ?: ""
    val inconsistent: Boolean = models.any { x ->
      val st = (x as DbEditorModel<*, *>).state as DbAutoReferenceModelState<*>
      st.isAutoName != isAuto || st.getValue() != value
    }
    (model.state as DbAutoReferenceModelState<*>?)!!.isInconsistent = inconsistent
    (model.state as DbAutoReferenceModelState<*>?)!!.isAutoName = inconsistent || isAuto
    (model.state as DbAutoReferenceModelState<*>?)!!.setValue(if (inconsistent) "" else value)
  }
}
