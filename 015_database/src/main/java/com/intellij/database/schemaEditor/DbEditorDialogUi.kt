/*
 * Wires an editor UI onto a dialog model. The UI gets its own editor controller, created from an
 * empty copy of the dialog's controller, and a synchronizer links that controller to the dialog's
 * controller. The visual editor is opened on the model reference the synchronizer maps from the
 * dialog's editor model. Reset and apply go through the synchronizer against the dialog's target
 * owner. Registered change tasks run in insertion order whenever the synchronizer reports a
 * change.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.ui.DbStructureEditor
import com.intellij.database.schemaEditor.ui.DbVisualEditor
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataKey

class DbEditorDialogUi(val dialogModel: DbEditorDialogModel) : Disposable {
  /**
   * Declared before `tracker` so the list exists when the tracker's callback first runs.
   */
  private val onChangedTasks: MutableList<suspend () -> Unit> = mutableListOf()

  val editorController = dialogModel.modelController.copyEmpty(this).let { controller ->
    dialogModel.modelController.builder.createEditorController(controller, this)
  }

  /**
   * Depends on `editorController` and is used by `editor`, so these declarations must stay in this
   * order.
   */
  val tracker = DbEditorSynchronizer(editorController, dialogModel.modelController) {
    onChangedTasks.forEach { it() }
  }

  var supplier: () -> ScriptingOptions
    get() = dialogModel.supplier
    set(value) {
      dialogModel.supplier = value
    }

  val editor = editorController.createEditor(tracker.getEditorModelRef(DbModelRef(dialogModel.editorModel))!!) as DbVisualEditor<*, *>

  fun addOnChanged(task: suspend () -> Unit) {
    onChangedTasks.add(task)
  }

  /**
   * Uses the visual editor if it is a structure editor, otherwise asks the controller for one, and
   * does nothing if neither exists.
   */
  fun edit(id: ElementIdentity<*>, expand: Boolean, selectInTree: Boolean, openInBg: Boolean, requestFocus: Boolean, closeUnpinned: Boolean) {
    val structureEditor = editor as? DbStructureEditor ?: editorController.findStructureEditor()
    if (structureEditor == null) return
    structureEditor.selectEditor(id, selectInTree, openInBg, requestFocus, closeUnpinned)
    if (expand) structureEditor.expandAll(id)
  }

  override fun dispose() {}

  suspend fun reset() {
    tracker.resetFrom(dialogModel.targetOwner)
  }

  suspend fun apply() {
    tracker.applyTo(dialogModel.targetOwner)
  }

  suspend fun applyAll() {
    tracker.applyAllTo(dialogModel.targetOwner)
    // After everything is applied, each editor refreshes its state so it shows the synchronized
    // model.
    editor.controller.allEditors.forEach { it.updateState() }
  }

  val isModified: Boolean
    get() = dialogModel.isModified()

  companion object {
    val KEY: DataKey<DbEditorDialogUi> = DataKey.create("DbEditorDialogUi")
  }
}
