/*
 * Pastes copied database objects under the object selected in the view by opening a modify-object
 * dialog that edits clones of them. Both entry points read the clipboard, require all copied
 * objects to share one parent kind, and look for an ancestor of that kind above the selected
 * element. tryPasteElement then builds a CloneBootstrapper and shows the dialog. When the dialog
 * asks for a target id, the bootstrapper creates new elements under the parent, copies matched
 * properties from each source, makes them unique, sets positions and may recurse into child
 * families.
 */
package com.intellij.database.view

import com.intellij.database.actions.getTransferableFromClipboard
import com.intellij.database.actions.ddl.CreateObjectAction
import com.intellij.database.actions.ddl.CreateObjectActionHelper
import com.intellij.database.actions.ddl.CreateObjectGroup
import com.intellij.database.actions.ddl.DbModifyObjectDialog
import com.intellij.database.actions.ddl.DbModifyObjectDialogPanel
import com.intellij.database.dbimport.editor.DbImportDialog
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasObjectFun
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicObjectNode
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.model.meta.findChild
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbObject
import com.intellij.database.schemaEditor.DbObjectEditorBuilder
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementMatcher
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.util.DasUtil
import com.intellij.database.util.ObjectPaths
import com.intellij.ide.PsiCopyPasteManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal object DbElementPasteProvider {
  /**
   * Read from the clipboard on every access. It is null when the clipboard holds no elements, when
   * any element is not a DbObject (the return inside map leaves the getter), or when the list is
   * empty.
   */
  private val dbObjects: List<DbObject>?
    get() {
      val transferable = getTransferableFromClipboard() ?: return null
      val elements = PsiCopyPasteManager.getElements(transferable) ?: return null
      // every clipboard element must be a database object
      return elements.map { it as? DbObject ?: return null }.takeIf { it.isNotEmpty() }
    }

  fun canPasteElement(dataContext: DataContext): Boolean {
    val dbObjects = dbObjects ?: return false
    // This runs the same checks as tryPasteElement, except that it does not require a data source
    // related to the selection.
    val kind = getParentKind(dbObjects) ?: return false
    return getParent(dataContext, kind) != null
  }

  /**
   * Walks up from the single selected element to the nearest element of the given kind. It is null
   * when there is no single selection or the element found is not a BasicElement.
   */
  private fun getParent(dataContext: DataContext, kind: ObjectKind): BasicElement? {
    return dataContext.selectedSingleElement?.let { DasUtil.getParentOfKind(it, kind, false) } as? BasicElement
  }

  private fun getParentKind(dbObjects: List<DbObject>): ObjectKind? {
    // Null unless all objects have the same parent kind. Two tables of one schema give SCHEMA,
    // while a table plus a column give SCHEMA and TABLE, and therefore null. Objects without a
    // parent map to a null kind, which also leads to null.
    return dbObjects.asSequence().map { it.dasParent?.kind }.distinct().singleOrNull()
  }

  fun tryPasteElement(dataContext: DataContext): Boolean {
    val dbObjects = dbObjects ?: return false
    val kind = getParentKind(dbObjects) ?: return false
    val selectionRelatedDataSource = dataContext.selectionRelatedSingleDataSource ?: return false
    val parent = getParent(dataContext, kind) ?: return false
    // The namespace resolved for the paste parent supplies the search path passed to the dialog.
    val namespace = CreateObjectAction.getCurrentNamespace(selectionRelatedDataSource.dataSource as DasDataSource, parent as BasicObjectNode<*>)
    // Sources that do not resolve to a basic element are dropped, and the project is taken from
    // the first copied object.
    val bootstrapper = CloneBootstrapper(
      project = dbObjects[0].project,
      model = parent.model!!,
      parent = parent,
      sources = dbObjects.mapNotNull { DasObjectFun.getBasicElement(it as DbElement) }
    )

    // The coroutine scope lives only as long as the dialog. Returning true marks the paste as
    // handled once the dialog is launched.
    DbImportDialog.withCoroutineScopeBoundToDialog { cs: CoroutineScope ->
      DbModifyObjectDialog(
        coroutineScope = cs,
        bootstrapper = bootstrapper,
        dataSource = selectionRelatedDataSource.dataSource,
        searchPath = ObjectPaths.searchPathOf(namespace),
        title = null
      ).also {
        it.initAndShow()
      }
    }

    return true
  }

  private class CloneBootstrapper(
    project: Project,
    model: BasicModel,
    private val parent: BasicObjectNode<*>,
    private val sources: List<BasicObjectNode<*>>
  ) : DbModifyObjectDialogPanel.ObjectEditorBootstrapper(project, model, null) {
    /**
     * If the parent has a structured editor, all sources are cloned recursively. Otherwise only
     * the first source is cloned, and it is recursive only if its own kind has a structured
     * editor. When nothing is created, the parent id is returned instead.
     */
    override fun createTargetId(matcher: ElementMatcher, targetOwner: ElementOwner): ElementIdentity<*> {
      val hasStructuredEditor = modelController.builder.hasStructuredEditor(parent.getMetaObject())
      // This is the paste parent's identity in the matcher's original owner, and the clones are
      // created beneath it.
      val targetParentId = matcher.originalOwner!!.pull(parent)
      val recursive = hasStructuredEditor || modelController.builder.hasStructuredEditor(sources[0].metaObject)
      return createSources(targetOwner, targetParentId, if (hasStructuredEditor) sources else sources.take(1), recursive) ?: targetParentId
    }

    private fun createSources(
      targetOwner: ElementOwner,
      targetParentId: ElementIdentity<*>,
      sources: List<BasicObjectNode<*>>,
      recursive: Boolean
    ): ElementIdentity<*>? {
      var targetId: ElementIdentity<*>? = null
      // groupBy keeps first-seen kind order, and targetId is overwritten for each group. So the
      // result comes from the last group, and it is null when that group's kind is not a child of
      // the parent's meta.
      sources.groupBy { it.metaObject.kind }.forEach { (kind, kSources) ->
        val child = targetParentId.metaObject.findChild(kind)
        // baseIdx counts the parent's existing children of that kind, so clones go after them. For
        // example, with 3 columns present, two pasted columns get positions 3 and 4.
        targetId = child?.let {
          createSources(
            targetOwner = targetOwner,
            targetParentId = targetParentId,
            sources = kSources,
            meta = it,
            baseIdx = parent.extractObject().familyOf(it.kind)?.size ?: 0,
            recursive = recursive
          )
        }
      }
      return targetId
    }

    private fun <E : BasicElement> createSources(
      targetOwner: ElementOwner,
      targetParentId: ElementIdentity<*>,
      sources: Iterable<BasicObjectNode<*>>,
      meta: BasicMetaObject<E>,
      baseIdx: Int,
      recursive: Boolean
    ): ElementIdentity<E>? {
      var targetId: ElementIdentity<E>? = null
      // Positions run consecutively from baseIdx. The result is the last created id, or null when
      // there are no sources.
      sources.forEachIndexed { i, source ->
        targetId = createObject(
          owner = targetOwner,
          targetParentId = targetParentId,
          meta = meta,
          source = source,
          position = (baseIdx + i).toShort(),
          recursive = recursive
        )
      }
      return targetId
    }

    private fun <E : BasicElement> createObject(
      owner: ElementOwner,
      targetParentId: ElementIdentity<*>,
      meta: BasicMetaObject<E>,
      source: BasicObjectNode<*>,
      position: Short,
      recursive: Boolean
    ): ElementIdentity<E> {
      // The new element is created in the editor's owner under targetParentId, then materialized
      // so that source properties can be copied onto it.
      val id = owner.create(targetParentId, meta)
      val targetElement = owner.findOrCreate(id)!!
      BasicMetaUtils.copyMatchedProperties(source.extractObject(), targetElement as BasicModElement, false, false, true)
      // Uniqueness and position are resolved with the paste parent as the fake parent, even for
      // nested children created by recursion.
      CreateObjectActionHelper.ensureObjectIsUnique(CreateObjectAction.cursorWithFakeParent(targetElement, parent))
      CreateObjectActionHelper.setPositionIfSupported(
        basicModel.dbms, CreateObjectAction.cursorWithFakeParent(targetElement, parent), position
      )
      addMatch(owner, id, targetElement)
      // A source family is copied only when the new element's meta has a child of that kind.
      // Positions restart at 0 inside the new element, and the recursion reaches all depths.
      if (recursive) source.extractObject().families.forEach { family ->
        val familyMeta = (targetElement as BasicObjectNode<*>).metaObject.findChild(family.metaObject.kind) ?: return@forEach
        createSources(
          targetOwner = owner,
          targetParentId = id,
          sources = family,
          meta = familyMeta,
          baseIdx = 0,
          recursive = true
        )
      }
      return id
    }

    /**
     * The structure node model for the target is created before the editor model that the builder
     * picks for it.
     */
    override fun createEditorModelImpl(controller: DbEditorModelController, targetId: ElementIdentity<*>): DbEditorModel<*, *> {
      controller.createStructureNodeModel(targetId)
      return controller.builder.createAppropriateObjectEditorModel(controller, targetId)
    }

    override fun createEditorBuilder(): DbObjectEditorBuilder {
      return CreateObjectGroup.Public.createPublicBuilder()
    }
  }
}
