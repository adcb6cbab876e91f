/*
 * Duplicates the object selected in the structure editor and inserts the copy into the same parent
 * family, right after the original. update and actionPerformed both call getObjectToDuplicate, so
 * only an object whose parent node has a family state can be duplicated. duplicate switches to the
 * EDT in the controller's modality and runs duplicateImpl inside one transaction. It then opens
 * and selects an editor for the new child model. duplicateImpl creates the empty child, fills it
 * through applyProperties and writes the enlarged list back to the family.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.database.schemaEditor.inTransactionAndSettleDown
import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.ddl.CreateObjectActionHelper
import com.intellij.database.model.ModelLightCopier
import com.intellij.database.model.basic.BasicArrangedElement
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.schemaEditor.DbObjectEditorBuilder
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.applier.DbStructureFamilyModelApplier
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DbDuplicateObjectAction : DumbAwareAction() {
  init {
    // Takes its presentation and shortcuts from the registered action "DatabaseView.CopyAction".
    com.intellij.openapi.actionSystem.ex.ActionUtil.copyFrom(this, "DatabaseView.CopyAction")
  }

  /**
   * update works only with the action event's data, so it runs on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val res = getObjectToDuplicate(e)
    val controller = DbStructureEditorActions.getModelController(e)
    val parentId = res?.identity?.let { controller?.matcher?.getParent(it) }
    // The action is disabled if there is no controller, no selection with an identity, or the
    // matcher finds no parent identity.
    if (controller == null || parentId == null || res?.identity == null) {
      e.presentation.isEnabled = false
      return
    }
    // Stays enabled only if the builder allows creating another object of the same meta object
    // under that parent.
    e.presentation.isEnabled = controller.builder.canCreate(controller, parentId, res.identity.metaObject)
  }

  /**
   * The selection is dropped, giving null, when getFamilyRef finds no family parent for it.
   */
  private fun getObjectToDuplicate(e: AnActionEvent) = DbStructureEditorActions.getModelController(e)?.let { controller ->
    DbStructureEditorActions.getSelectedObject(e)?.let { ref ->
      ref.takeIf { getFamilyRef(controller, DbStructureObjectModelState.fix(ref)) != null }
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    getObjectToDuplicate(e)?.let {
      duplicate(e, DbStructureObjectModelState.fix(it))
    }
  }

  private fun <T : BasicElement> getFamilyRef(modelController: DbEditorModelController,
                                              toDup: DbModelRef<T, DbStructureObjectModelState<T>>
  ): DbModelRef<*, DbStructureFamilyModelState<T>>? {
    val parentStructureNode = DbStructureFamilyModelState.getParentStructureNode(modelController, toDup)
    // Returns null when the parent node's state is not a DbStructureFamilyModelState.
    return parentStructureNode?.let { it.castState(it.state as? DbStructureFamilyModelState<T>) }
  }

  fun <T: BasicElement> duplicate(e: AnActionEvent, toDup: DbModelRef<T, DbStructureObjectModelState<T>>) {
    val editor = e.getData(DbStructureEditor.KEY) ?: return
    // Stops quietly if no structure node editor exists for the object.
    DbStructureNodeTreeModel.getEditor(editor.controller, toDup) ?: return
    val modelController = editor.controller.getModelController()
    val familyRef = getFamilyRef(modelController, toDup) ?: return
    // UI work (creating and selecting the editor) must run on the EDT under the controller's
    // modality; failures of the coroutine are reported to the event.
    modelController.coroutineScope.launch(modelController.modalityState.asContextElement()+ Dispatchers.EDT) {
      val childModel = modelController.transactionManager.inTransactionAndSettleDown(DatabaseBundle.message("progress.title.duplicating.object"), Any()) {
        duplicateImpl(modelController, familyRef, toDup)
      }
      editor.controller.createStructureNodeEditor(childModel)
      editor.selectEditor(childModel, true, false, true, true)
    }.reportTo(e)
  }

  /** @return created model state */
  private fun <E : BasicElement, T : BasicElement> duplicateImpl(
    controller: DbEditorModelController,
    familyRef: DbModelRef<E, DbStructureFamilyModelState<T>>,
    toDup: DbModelRef<T, DbStructureObjectModelState<T>>
  ): DbModelRef<T, DbStructureObjectModelState<T>> {
    val collection = familyRef.state.collection
    val children = collection.toMutableList()
    // idx is the list slot just after the original. For example, an original at index 2 gives idx
    // 3.
    var idx = children.indexOf(toDup).let { if (it == -1) -1 else it + 1 }
    val childModel = (familyRef.applier as DbStructureFamilyModelApplier<E, T>).createModel(familyRef.resolve(controller), null)
    // idx + 1 is the one-based position of that slot, here 4.
    applyProperties(childModel.identity, controller, toDup, idx + 1)
    (childModel.state.objectRef.state.properties as? BasicArrangedElement)?.let {
      // If the copied arranged element ends up with a non-zero position, the list index follows
      // it. For example, position 4 gives idx 3.
      if (it.position.toInt() != 0) idx = it.position - 1 //restrain the position
    }
    children.add(idx, childModel)
    // The whole reordered list replaces the family's collection, so the copy becomes part of the
    // model.
    familyRef.state.setCollection(controller, children)
    return childModel
  }

  private fun <T : BasicElement> applyProperties(id: ElementIdentity<T>,
                                                 controller: DbEditorModelController,
                                                 toDup: DbModelRef<T, DbStructureObjectModelState<T>>, position: Int) {
    // The copy is built on a fresh data object. The original's properties are copied before the
    // uniqueness and position helpers run, so they work on the copied values.
    val element = id.metaObject.newDataObject()
    val target = DbObjectEditorBuilder.StructureModelCursor(controller, id, element)
    val dbms = controller.getDbms(id)
    ModelLightCopier.copyProperties(toDup.state.objectRef.state.properties, element as BasicModElement, true, true)

    CreateObjectActionHelper.ensureObjectIsUnique(target)
    CreateObjectActionHelper.setPositionIfSupported(dbms, target, position.toShort())
    // Applied last, so the model receives the element after the uniqueness and position
    // adjustments.
    DbObjectEditorBuilder.applyPropertiesToModel(controller, id, element)
  }
}
