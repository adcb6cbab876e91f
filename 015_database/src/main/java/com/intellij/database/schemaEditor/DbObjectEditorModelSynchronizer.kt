/*
 * Keeps the schema editor's models in step with changes to an element owner. The base synchronizer
 * reports created, modified and removed ids through onChanged. That method runs processChanges
 * inside a transaction on the controller's coroutine scope. processChanges creates structure
 * models for new elements, groups additions and removals into one batch per parent family and
 * applies them. It then marks every affected model modified and resets those that hold no user
 * input.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.DasObject
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelBase
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.DbModelModifiedCache
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.DbModelResetHelper
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState
import com.intellij.database.schemaEditor.owner.MutableElementOwnerSynchronizer
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.ObjectPaths
import com.intellij.openapi.application.asContextElement
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The constructor hands targetOwner.original!! to the base class, so targetOwner must already have
 * an original owner or construction throws.
 */
class DbObjectEditorModelSynchronizer(
  private val targetOwner: ElementOwner,
  private val modelController: DbEditorModelController,
) : MutableElementOwnerSynchronizer(targetOwner.original!!) {

  /**
   * Maps the id to the object path of the element that the target owner currently holds for it; a
   * missing element is passed on as null.
   */
  override fun possibleReincarnation(id: ElementIdentity<*>): ObjectPath? {
    return targetOwner.findElement(id).let { ObjectPaths.of(it as DasObject?) }
  }

  /**
   * Returns true only when the element's object model has the cached state MODIFIED or NEW; an id
   * with no object model never blocks.
   */
  override fun shouldBlockRemoval(id: ElementIdentity<*>): Boolean {
    val objectModel = modelController.getObjectModel(id) ?: return false
    return modelController.modifiedCache.getState(objectModel).containsUserInput()
  }

  /**
   * A null state, meaning nothing is cached, counts as no user input.
   */
  fun DbModelModifiedCache.State?.containsUserInput(): Boolean {
    return this == DbModelModifiedCache.State.MODIFIED || this == DbModelModifiedCache.State.NEW
  }

  override fun onChanged(createdIds: Set<ElementIdentity<*>>, modifiedIds: Set<ElementIdentity<*>>, removedIds: Set<ElementIdentity<*>>) {
    // UNDISPATCHED starts the body at once on the calling thread, carrying the controller's
    // modality state.
    modelController.coroutineScope.launch(start = CoroutineStart.UNDISPATCHED,
                                          context = modelController.modalityState.asContextElement()) {
      val transactionManager = modelController.transactionManager
      transactionManager.inTransaction(DatabaseBundle.message("schema.editor.apply.model.changes"), Any()) {
        processChanges(createdIds, modifiedIds, removedIds)
      }
    }
  }

  internal fun processChanges(createdIds: Set<ElementIdentity<*>>, modifiedIds: Set<ElementIdentity<*>>, removedIds: Set<ElementIdentity<*>>) {
    // The snapshot is taken before any model is created or changed here, so the reset decision
    // below reads states from before this pass.
    val modified = modelController.modifiedCache.snapshot()
    // Insertion order is kept so that batches are applied in the order their families were first
    // touched; there is one batch per family reference.
    val cache: MutableMap<DbModelRef<*, *>, FamilyBatch<*>> = LinkedHashMap()
    for (it in createdIds) {
      handleCreation(it, cache)
    }

    // Read after the creation pass, so models just made for createdIds can be included.
    val allModels = modelController.allModels
    val affectedModels = allModels.filter {
      modifiedIds.contains(it.identity) || createdIds.contains(it.identity) || removedIds.contains(it.identity)
    }

    for (it in removedIds) {
      handleRemoval(it, cache)
    }

    // Batches run only after every creation and removal has been queued, so each family receives
    // all its changes at once.
    for (batch in cache.values) {
      batch.apply()
    }

    // families of modified elements that are no longer present in the owner
    val familiesToKeep = modifiedIds.mapNotNull { id ->
      if (getOwner().findElement(id) != null) {
        // The element still exists in the owner, so its family is not kept.
        return@mapNotNull null
      }
      getFamily(id)?.resolve(modelController)
    }.toHashSet()

    // A model is reset only when it had no user input in the snapshot, was not removed, still
    // exists in the owner and is not a kept family; for example, a model whose snapshot state is
    // MODIFIED is skipped so its edits survive.
    val toReset = affectedModels.filter {
      !modified[it].containsUserInput() &&
      !removedIds.contains(it.identity) &&
      getOwner().findElement(it.identity) != null &&
      !familiesToKeep.contains(it)
    }
    // Every affected model is marked modified, reset or not; this needs each state to be a
    // DbEditorModelBase.StateBase.
    affectedModels.forEach { (it.state as DbEditorModelBase.StateBase).forceModified() }
    DbModelResetHelper.reset(modelController, toReset, targetOwner.original!!)
  }

  private fun <T : BasicElement> handleCreation(identity: ElementIdentity<T>, cache: MutableMap<DbModelRef<*, *>, FamilyBatch<*>>) {
    // A fresh structure node model is always created for the new identity.
    val newObj = DbModelRef(modelController.createStructureNodeModel(identity))
    val familyBatch = getFamilyBatch(modelController, cache, newObj)
    // When no parent family is found, the batch is null and the creation is not queued.
    familyBatch?.handleCreation(newObj)
  }

  private fun <T : BasicElement> handleRemoval(identity: ElementIdentity<T>, cache: MutableMap<DbModelRef<*, *>, FamilyBatch<*>>) {
    // The lookup may yield no model, and getFamilyBatch then returns null.
    val remObj = DbModelRef.create(modelController.getStructureNodeModel(identity))
    val familyBatch = getFamilyBatch(modelController, cache, remObj)
    familyBatch?.handleRemoval(remObj)
  }

  private fun <T : BasicElement> getFamilyBatch(
    modelController: DbEditorModelController,
    cache: MutableMap<DbModelRef<*, *>, FamilyBatch<*>>,
    obj: DbModelRef<T, DbStructureObjectModelState<T>>?,
  ): FamilyBatch<T>? {
    if (obj == null) return null
    val family = DbStructureFamilyModelState.getParentFamilyNode(modelController, obj) ?: return null
    // The cast holds because the family was found from obj, whose element type is T.
    @Suppress("UNCHECKED_CAST")
    return cache.getOrPut(family) { FamilyBatch(family.resolve(modelController)) } as FamilyBatch<T>
  }

  private fun <T : BasicElement> getFamily(id: ElementIdentity<T>): DbModelRef<*, DbStructureFamilyModelState<T>>? {
    // Returns null when no structure node model exists for the id.
    val structureNodeModel = modelController.getStructureNodeModel(id) ?: return null
    return DbStructureFamilyModelState.getParentFamilyNode(modelController, DbModelRef.create(structureNodeModel))
  }

}
