/*
 * Adds a new object of one metadata kind and variant to the schema structure editor. update walks
 * up from the selected node to find the family collection that holds that kind, and enables the
 * action only when the controller's builder allows creation. create resolves the same family and
 * the sibling to insert after. Then, on the EDT, it runs createImpl inside a transaction, which
 * builds, initializes and inserts the new model, and the editor opens and selects the result.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.database.schemaEditor.inTransactionAndSettleDown
import com.intellij.database.Dbms
import com.intellij.database.DatabaseBundle
import com.intellij.database.model.ModelFacade
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.basic.BasicArrangedElement
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.applier.DbStructureFamilyModelApplier
import com.intellij.database.schemaEditor.model.state.DbObjectModelState
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState
import com.intellij.database.schemaEditor.model.state.DbStructureModelState
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.containers.JBIterable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.annotations.TestOnly

/**
 * The icon given at construction comes from the action's own dbms, and update replaces it with the
 * icon for the dbms of the family model that was found.
 */
class DbCreateObjectAction<T : BasicElement>(
  dbms: Dbms,
  private val myMeta: BasicMetaObject<T>,
  private val myVariant: ModelHelper.ObjectKindVariant,
) : DumbAwareAction(
  myVariant.getText(myMeta), null, ModelFacade.forDbms(dbms).modelHelper.getIcon(myMeta.kind, myVariant),
) {
  @TestOnly
  fun matches(meta: BasicMetaObject<*>, variant: ModelHelper.ObjectKindVariant?): Boolean {
    // A null variant matches any variant, so a test can look up an action by metadata alone.
    return meta == myMeta && (variant == null || variant == myVariant)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  override fun update(e: AnActionEvent) = Companion.update(e, myMeta, myVariant)
  override fun actionPerformed(e: AnActionEvent) = Companion.create(e, myMeta, myVariant, false)

  companion object {
    @JvmStatic
    fun <E : BasicElement> update(e: AnActionEvent, meta: BasicMetaObject<E>, variant: ModelHelper.ObjectKindVariant) {
      val controller = DbStructureEditorActions.getModelController(e)
      val model = controller?.let { getFamilyModel(e, meta) }
      // Without a controller or a matching family, the action is both disabled and hidden rather
      // than greyed out.
      if (controller == null || model == null) {
        e.presentation.setEnabledAndVisible(false)
      }
      else {
        e.presentation.icon = ModelFacade.forDbms(controller.getDbms(model.identity)).modelHelper.getIcon(meta.kind, variant)
        val canCreate = controller.builder.canCreate(controller, model.identity, meta)
        e.presentation.isEnabled = canCreate
      }
    }

    @JvmStatic
    fun <T : BasicElement> create(e: AnActionEvent, meta: BasicMetaObject<T>, variant: ModelHelper.ObjectKindVariant, openInBg: Boolean) {
      val model = getFamilyModel(e, meta) ?: return
      val editor = e.getData(DbStructureEditor.KEY)
      // Collecting into a LinkedHashSet keeps the selection order and drops repeated model refs.
      val selection = DbStructureEditorActions.getSelectedNodes(e).filterMap { obj: DbStructureNodeEditor<*, *> -> obj.modelRef }
        .addAllTo(LinkedHashSet<DbModelRef<*, out DbStructureNodeState<*, *>>?>())
      val selectedNode = DbStructureEditorActions.getSelectedNode(e)
      if (editor == null) return
      val modelController = editor.controller.modelController
      val treeNode = DbStructureNodeTreeModel.getEditor(editor.controller, model) ?: return
      // This climbs from the selected node through its parent editors to find the ancestor whose
      // parent is the family's tree editor, which is the family member that contains the
      // selection. It is null when the selection lies outside the family, and the anchor then
      // falls back to the family itself, so the new object is appended.
      val selectedEditorNode = JBIterable.generate(selectedNode) { obj: DbStructureNodeEditor<*, *>? -> DbStructureNodeTreeModel.getParentEditorImpl(obj) }
        .find { nodeEditor: DbStructureNodeEditor<*, *>? -> DbStructureNodeTreeModel.getParentEditorImpl(nodeEditor) == treeNode }
      val controller = editor.controller.modelController

      // Carrying the controller's modality state lets this coroutine run on the EDT even while a
      // modal dialog is showing.
      modelController.coroutineScope.launch(Dispatchers.EDT + controller.modalityState.asContextElement()) {
        val newModel = modelController.transactionManager.inTransactionAndSettleDown(
          DatabaseBundle.message("progress.title.creating", variant.getText(meta)), Any()
        ) {
          createImpl(model, controller, variant, selectedEditorNode?.modelRef ?: model, selection)
        }

        // The node editor is created only after the transaction settles, and it is then selected;
        // focus goes to it unless openInBg is set.
        editor.controller.createStructureNodeEditor(newModel)
        editor.selectEditor(newModel, !openInBg, openInBg, true, true)
      }.reportTo(e)
    }

    fun <E : BasicElement, T : BasicElement> createImpl(
      modelRef: DbModelRef<E, DbStructureFamilyModelState<T>>,
      controller: DbEditorModelController,
      variant: ModelHelper.ObjectKindVariant,
      afterRef: DbModelRef<*, *>?,
      selection: Set<DbModelRef<*, out DbStructureNodeState<*, *>>?>,
    ): DbModelRef<T, DbStructureObjectModelState<T>> {
      // Holds -1 when the anchor is neither the family nor one of its children.
      var createIdx: Int
      val children: MutableList<DbModelRef<T, DbStructureObjectModelState<T>>>
      run {
        val collection: Collection<DbModelRef<T, DbStructureObjectModelState<T>>> = modelRef.state.collection
        children = collection.toMutableList()
        // append when anchored at the family itself, otherwise insert right after the anchor
        createIdx = (if (afterRef == modelRef) children.size else children.indexOf(afterRef).let { if (it == -1) -1 else it + 1 })
      }
      val builtState = (modelRef.applier as DbStructureFamilyModelApplier<E, T>).createModel(modelRef.resolve(controller), null)
      // The builder receives createIdx + 1, a one-based position, so an append after c passes 4
      // and an unknown anchor passes 0.
      controller.builder.initNewObject(controller, builtState, variant, createIdx + 1, selection)
      run {
        val objectState = builtState.state
        val objectProperties = (objectState.objectRef.state as DbObjectModelState<*>).properties
        var position = 0
        // Only arranged elements carry a position; every other object keeps 0 and uses the anchor
        // index.
        if (objectProperties is BasicArrangedElement) {
          position = objectProperties.position.toInt()
        }
        // A non-zero arranged position is 1-based and wins over the anchor: position 3 gives index
        // 2; zero keeps the computed index, or appends when the anchor is not in the family.
        createIdx = if (position != 0) position - 1 else if (createIdx == -1) children.size else createIdx
      }
      children.add(createIdx, builtState)
      // The whole list is written back through setCollection rather than changed in place.
      modelRef.state.setCollection(controller, children)
      return builtState
    }

    // Returns null when neither the selected node nor any of its ancestors yields a family for
    // meta; update then hides the action.
    private fun <T : BasicElement> getFamilyModel(
      e: AnActionEvent,
      meta: BasicMetaObject<T>,
    ): DbModelRef<*, DbStructureFamilyModelState<T>>? {
      val parent = meta.parent
      val editor = e.getData(DbStructureEditor.KEY) ?: return null
      var modelRef = DbStructureEditorActions.getSelectedNodeModelOrRoot(e)
      while (modelRef != null) {
        val state = modelRef.state
        // the object that holds the kind: its parent, or one that shares it (a MariaDB schema's table holds columns too)
        if (state is DbStructureObjectModelState<*> && (modelRef.identity.metaObject == parent || modelRef.identity.metaObject.children.contains(meta))) {
          return (state as DbStructureObjectModelState<T>).getFamily(meta)
        }
        else if (state is DbStructureFamilyModelState<*>) {
          // tryCast gives null when this family holds another kind, and the walk moves on to the
          // parent.
          val familyState = (state as DbStructureFamilyModelState<T>).tryCast(meta)
          if (familyState != null) {
            return modelRef.castState(familyState)
          }
        }
        // The loop ends when there is no parent left.
        modelRef = DbStructureModelState.getParentModel(editor.controller.modelController, modelRef)
      }
      return null
    }
  }
}
