package com.intellij.database.schemaEditor

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.database.DatabaseBundle
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.DbEditorModelListener
import com.intellij.database.schemaEditor.model.DbEditorModelTracker
import com.intellij.database.schemaEditor.model.DbModelIdentity
import com.intellij.database.schemaEditor.model.DbModelIdentityRef
import com.intellij.database.schemaEditor.model.DbModelLiteRef
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.applier.DbModelApplier
import com.intellij.database.schemaEditor.model.applier.DbObjectModelApplier
import com.intellij.database.schemaEditor.model.applier.DbStructureFamilyModelApplier
import com.intellij.database.schemaEditor.model.applier.DbStructureObjectModelApplier
import com.intellij.database.schemaEditor.model.state.DbModelState
import com.intellij.database.schemaEditor.model.state.DbStructureModelState
import com.intellij.database.schemaEditor.ui.DbEditor
import com.intellij.database.schemaEditor.ui.DbEditorApplyHelper
import com.intellij.database.schemaEditor.ui.DbEditorController
import com.intellij.database.schemaEditor.ui.DbEditorListener
import com.intellij.database.schemaEditor.ui.DbEditorResetHelper
import com.intellij.database.schemaEditor.ui.DbEditorTracker
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.JBIterable
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Contract

/**
 * Keeps the editors of an editor controller in sync with a separate model controller.
 * Modifications made in the separate model controller are transferred back to the editor model.
 */
class DbEditorSynchronizer(
  editorController: DbEditorController,
  modelController: DbEditorModelController,
  private val myOnChanged: suspend () -> Unit) : Disposable {
  private val myEditorModelTracker: DbEditorModelTracker<DbModelLiteRef<*, *>>
  private val myEditorTracker: DbEditorTracker

  @Volatile
  private var myUpdating = false

  @Volatile
  private var myTransferBackModifications = false

  @JvmField
  internal val myCurrentOnModified = AtomicReference<MyUpdate?>(null)

  @JvmField
  internal val myEditorController: DbEditorController
  @JvmField
  internal val myModifiedBackModels = mutableSetOf<DbModelRef<*, *>>()

  @JvmField
  internal val myModelSynchronizer: DbEditorModelSynchronizer

  private val myRegisteredModels: MutableSet<DbModelRef<*, *>> = ConcurrentCollectionFactory.createConcurrentSet()
  private val myForgotten = Collections.synchronizedList(mutableListOf<DbModelLiteRef<*, *>>())

  init {
    // Both sides must be distinct controllers, otherwise the synchronizer would copy a model onto
    // itself and the back transfer would be meaningless.
    if (editorController.modelController === modelController) throw AssertionError("Use separate model controller")
    myEditorController = editorController
    Disposer.register(myEditorController, this)
    myEditorModelTracker = object : DbEditorModelTracker<DbModelLiteRef<*, *>>(editorController.modelController) {
      override fun add(ref: DbModelRef<*, *>) {
        addImpl(ref)
      }
    }
    Disposer.register(this, myEditorModelTracker)
    myEditorTracker = DbEditorTracker(editorController)
    Disposer.register(this, myEditorTracker)

    myModelSynchronizer = DbEditorModelSynchronizer(editorController.modelController, modelController)
    Disposer.register(this, myModelSynchronizer)

    // After each finished transaction on the separate model, a back transfer to the editor model
    // is scheduled once; the flag keeps further transactions from launching duplicate transfers
    // until the scheduled one has run.
    modelController.transactionManager.whenFinished({
      if (!myTransferBackModifications && myModelSynchronizer.hasModifications()) {
        myTransferBackModifications = true
        modelController.coroutineScope.launch(Dispatchers.EDT + modelController.modalityState.asContextElement()) {
          performUpdate {
            performScheduledBackModelModificationTransfer()
          }
        }
        onModified()
      }
    }, this)

    myEditorController.eventDispatcher.addListener(object : DbEditorListener {
      override fun modified(editor: DbEditor<*, *>) {
        onModified()
      }
    }, this)

    editorController.modelController.eventDispatcher.addListener(object : DbEditorModelListener {
      override fun modified(model: DbEditorModel<*, *>) {
        onModified()
      }

      // A model the editors make for what the separate model controller already has starts from that model's state (the import
      // dialog's source, filled before its editors were made).
      @Suppress("UNCHECKED_CAST")
      override fun created(model: DbEditorModel<*, *>) {
        val back = modelController.resolveRegisteredOrCachedModel(model.modelIdentity) as DbEditorModel<BasicElement, DbModelState>? ?: return
        (model.applier as DbModelApplier<BasicElement, DbModelState>).copyState(back, model as DbEditorModel<BasicElement, DbModelState>)
      }

      override fun forgotten(modelId: DbModelIdentity<*, *>) {
        // Forgotten identities are only queued here.
        myForgotten.add(DbModelIdentityRef(modelId))
      }
    }, this)

    // Seeds the set with models that exist before the listener is attached, so later created and
    // removed events keep it complete.
    myRegisteredModels.addAll(modelController.getAllModelsRefs())
    modelController.eventDispatcher.addListener(object : DbEditorModelListener {
      override fun modified(model: DbEditorModel<*, *>) {
        onModified()
      }

      override fun created(model: DbEditorModel<*, *>) {
        myRegisteredModels.add(DbModelRef(model))
      }

      override fun removed(model: DbEditorModel<*, *>) {
        myRegisteredModels.remove(DbModelRef(model))
      }
    }, this)
  }

  /**
   * Schedules a lazy update that notifies about UI changes. While an update is pending and not started yet,
   * further calls are ignored; while an update is running, it is asked to run once more.
   */
  internal fun onModified() {
    // Decides under the monitor whether a new pass is needed, so the check of the pending update
    // and its replacement happen atomically; the coroutine itself is started only after the lock
    // is released.
    val job = synchronized(this) {
      val currentUpdate = myCurrentOnModified.get()
      // Nothing is scheduled while an update is running or while a launched update has not begun
      // executing, since that pending pass will still observe the latest state.
      if (myUpdating || currentUpdate != null && !currentUpdate.isStarted) return

      //in this case "myCurrentOnModified" must be updated at the end by the old update
      if (currentUpdate != null && !currentUpdate.isComplete) {
        // request another pass for the current update
        currentUpdate.runAgain = true
        return
      }

      // The coroutine body refers to its own MyUpdate, which can only be built after the job
      // exists, hence the late initialization; LAZY start keeps the body from running before the
      // assignment.
      lateinit var update: MyUpdate
      val job = myEditorController.modelController.coroutineScope.launch(
        Dispatchers.EDT + myEditorController.modelController.modalityState.asContextElement() +
        CoroutineName("DbEditorSynchronizer.onModified") +
        // supervisor job attached to the job of the model controller scope
        SupervisorJob(parent = myEditorController.modelController.coroutineScope.coroutineContext[Job]),
        CoroutineStart.LAZY
      ) {
        update.started = true
        onUiChanged()
        val runAgain = synchronized(this@DbEditorSynchronizer) {
          // Clears the slot only if it still holds this update; reading runAgain inside the same
          // lock means a request set by onModified cannot be lost between the check and the clear.
          myCurrentOnModified.compareAndSet(update, null)
          update.runAgain
        }
        // A second pass is scheduled after this one finished, because a modification arrived while
        // onUiChanged was running.
        if (runAgain) onModified()
      }
      update = MyUpdate(job, false)
      myCurrentOnModified.getAndSet(update)
      job
    }
    job.start()
  }

  internal suspend fun onUiChanged() {
    if (!myUpdating) {
      myOnChanged()
    }
  }

  /**
   * Applies the modified editors to the given owner.
   */
  suspend fun applyTo(owner: ElementOwner): Unit = applyToImpl(owner, true)

  suspend fun applyAllTo(owner: ElementOwner): Unit = applyToImpl(owner, false)

  private suspend fun applyToImpl(owner: ElementOwner, incremental: Boolean) {
    DbEditorModality.assertDialogModality(coroutineContext.contextModality())
    performUpdate {
      myModelSynchronizer.modelController.transactionManager.inTransaction(DatabaseBundle.message("dialog.title.applying.editor.state"), this) {
        applyToImpl(owner, incremental, it)
      }
    }
  }

  internal suspend fun applyToImpl(
    owner: ElementOwner,
    incremental: Boolean,
    transaction: DbModelTransactionManager.DbModelTransaction
  ) {
    // The whole apply runs on the EDT because editors are reset and applied here; only the model
    // synchronization itself is moved to a background dispatcher.
    withContext(Dispatchers.EDT) {
      // The model has to be in sync with the current tablest state in order to
      // allow modification from the tablest to apply properly
      performScheduledBackModelModificationTransfer()
      resetEditorsWithDirectlyModifiedModels()

      /**
       * This is the list of editors that are modified. This list is gathered BEFORE the apply is
       * performed, because a reapply made by this class may cause editors to change.
       */
      val modifiedEditors = if(incremental) ContainerUtil.newArrayList(myEditorTracker.modified)
                            else ContainerUtil.newArrayList(myEditorController.allEditors)
      // From here until the finally block, any editor change is an error, since editors are
      // updated from the model only in updateEditorsFromModel.
      myEditorTracker.setAssertionOnModification("Editor modifications are not expected")
      try {
        val modifiedModels = applyEditorsToModel(incremental, modifiedEditors)

        copyStates(myEditorController.modelController, modifiedModels, myModelSynchronizer.modelController)

        withContext(Dispatchers.Default) {
          // In incremental mode the editors gathered as modified before the apply are passed.
          myModelSynchronizer.synchronize(null, owner, if(incremental) modifiedEditors else myEditorController.allEditors, transaction)
        }

        transferBackModelModification(incremental)
      }
      finally {
        myEditorTracker.setAssertionOnModification(null)
      }
      // Runs after the assertion is lifted, because updating editors from the model is expected to
      // modify them.
      updateEditorsFromModel(incremental, modifiedEditors)
    }
  }

  /**
   * Transfers the scheduled modifications of the synchronized model back to the editor model.
   */
  internal fun performScheduledBackModelModificationTransfer() {
    if (myTransferBackModifications) {
      // Models modified by the back transfer are accumulated, not replaced, so several scheduled
      // transfers before an apply all stay recorded.
      myModifiedBackModels += transferBackModelModification(true)
      myTransferBackModifications = false
    }
  }

  private fun transferBackModelModification(incremental: Boolean): List<DbModelRef<*, *>> {
    val modifiedBackModels = myModelSynchronizer.finish(incremental)
    copyStates(myModelSynchronizer.modelController, modifiedBackModels, myEditorController.modelController)
    return modifiedBackModels
  }

  /**
   * Apply the given modified editors onto the editor model. After this method the editor model might still
   * contain unapplied model modifications.
   *
   * @return the list of model refs that were modified
   */
  private fun applyEditorsToModel(incremental: Boolean, modifiedEditors: List<DbEditor<*, *>>): List<DbModelLiteRef<*, *>> {
    // Clearing before the apply lets the editor tracker afterwards report only changes caused by
    // the apply itself.
    myEditorTracker.clearModified()
    DbEditorApplyHelper.apply(myEditorController, modifiedEditors)

    val modifiedModels = if (incremental) ContainerUtil.newArrayList<DbModelLiteRef<*, *>>(myEditorModelTracker.modified)
                         else ContainerUtil.newArrayList<DbModelLiteRef<*, *>>(myEditorController.modelController.allModelsRefs)
    // Cleared so that updateEditorsFromModel sees only model changes made after this point.
    myEditorModelTracker.clearModified()
    return modifiedModels
  }

  /**
   * Update editors with the changes from the model performed by the call [applyEditorsToModel].
   * All modifications on the model performed between the calls of [applyEditorsToModel] and
   * this method MUST be fully transferred into modified editors.
   */
  private fun updateEditorsFromModel(incremental: Boolean, modifiedEditors: List<DbEditor<*, *>>) {
    val modifiedModels = if (incremental) ContainerUtil.newArrayList<DbModelLiteRef<*, *>>(myEditorModelTracker.modified)
                         else ContainerUtil.newArrayList<DbModelLiteRef<*, *>>(myEditorController.modelController.allModelsRefs)

    if (myEditorTracker.hasModifications()) throw AssertionError("Unexpected editor modification happened during model apply")
    // Models modified that do not belong to the applied editors have to be reapplied
    val crossModelModifications = LinkedHashSet(modifiedModels)
    modifiedEditors.forEach { crossModelModifications.remove(it.modelRef) }

    if (myEditorModelTracker.hasModifications() || crossModelModifications.isNotEmpty()) {
      reapplyModifiedModels(crossModelModifications)
    }
    // After the reapply both trackers must be empty; leftover modifications mean the reset and
    // reapply did not converge.
    if (myEditorModelTracker.hasModifications() || myEditorTracker.hasModifications()) {
      throw AssertionError(
        "Modifications left in tracker:\n\tmodel = " + myEditorModelTracker.hasModifications() +
        "\n\teditor = " + myEditorTracker.hasModifications())
    }
    myEditorController.allEditors.forEach { it.updateState() }
  }

  fun <E : BasicElement, S : DbModelState> getEditorModelRef(ref: DbModelRef<E, S>): DbModelRef<E, S>? {
    val modelController = myModelSynchronizer.modelController
    // Only refs of the separate model controller are accepted; the result is the matching ref in
    // the editor model, or null when the type does not match.
    require(ref.isBoundTo(modelController))
    val r = transferModel(ref, modelController, myEditorController.modelController)
    return r as? DbModelRef<E, S>
  }

  @RequiresEdt
  private fun resetEditorsWithDirectlyModifiedModels() {
    // Editors whose models were modified directly are reset from their models
    val allModifiedModels = ContainerUtil.newHashSet<DbModelLiteRef<*, *>>(myEditorModelTracker.modified)
    // Nothing was modified directly, so no editor needs a reset.
    if (allModifiedModels.isEmpty()) return

    val modifiedEditors = ArrayList<DbEditor<*, *>>()
    for (editor in myEditorController.allEditors) {
      if (allModifiedModels.contains(editor.modelRef)) {
        modifiedEditors.add(editor)
      }
    }

    DbEditorResetHelper.reset(myEditorController, modifiedEditors)
  }

  /**
   * All models from the modifications tracker and the given `extra` will be reapplied.
   * This process includes two steps:
   * * [DbEditorResetHelper.reset] - resets all editors with models from the union of
   * modifications tracker and `extra`.
   * * [DbEditorApplyHelper.apply] - reapplies all editors that are modified by the reset.
   *
   * @param extra extra modified models
   */
  private fun reapplyModifiedModels(extra: Iterable<DbModelLiteRef<*, *>>) {
    val modifiedModels = ContainerUtil.newHashSet<DbModelLiteRef<*, *>>(myEditorModelTracker.modified)
    ContainerUtil.addAll(modifiedModels, extra)
    // Cleared before the reset so that noModelModificationHere can detect any model change the
    // reset causes.
    myEditorModelTracker.clearModified()
    noModelModificationHere("Unexpected model modification happened during editor reset") {
      val editorsWithModifiedModels = JBIterable.from(myEditorController.allEditors)
        .filter { editor -> modifiedModels.contains(editor.modelRef) }
        .toList()
      DbEditorResetHelper.reset(myEditorController, editorsWithModifiedModels)
    }

    // The reset marks editors as modified; exactly those are reapplied, and the tracker is cleared
    // so the reapply's own changes can be checked afterwards.
    val modifiedEditors = ContainerUtil.newArrayList<DbEditor<*, *>>(myEditorTracker.modified)
    myEditorTracker.clearModified()

    noModelModificationHere("Unexpected model modification happened when editor is reapplied") {
      DbEditorApplyHelper.apply(myEditorController, modifiedEditors)
    }
  }

  private fun noModelModificationHere(message: String, r: Runnable) {
    try {
      myEditorModelTracker.setAssertionOnModification(message)
      r.run()
      // The assertion flag may only be checked by the tracker on some paths, so modifications are
      // checked again after the block.
      if (myEditorModelTracker.hasModifications()) throw AssertionError(message)
    }
    finally {
      myEditorModelTracker.setAssertionOnModification(null)
    }
  }

  /**
   * Reset editors in this synchronizer from the elements' state.
   */
  suspend fun resetFrom(owner: ElementOwner) {
    DbEditorModality.assertDialogModality(coroutineContext.contextModality())
    performUpdate {
      // The reset transaction is tagged with the pair of this synchronizer and "reset" as its
      // owner.
      myModelSynchronizer.modelController.transactionManager.inTransaction(DatabaseBundle.message("dialog.title.resetting.editor.state"), this to "reset") {
        it.resetFromEdt(this, owner)
      }
    }
    // Called after performUpdate has cleared myUpdating, because onUiChanged does nothing while an
    // update is in progress.
    onUiChanged()
  }

  /**
   * Runs [r] while the synchronizer is marked as updating; calls made during an update are skipped.
   */
  @RequiresEdt
  internal suspend fun performUpdate(r: suspend () -> Unit) {
    // Nested calls are skipped rather than queued, so code inside an update must not rely on a
    // nested performUpdate running.
    if (myUpdating) return

    myUpdating = true
    try {
      r()
    }
    finally {
      myUpdating = false
    }
  }

  override fun dispose() {
  }

  internal data class MyUpdate(val job: Job,
                               @Volatile var started: Boolean,
                               @Volatile var runAgain: Boolean = false) {
    /**
     * A completed job counts as started even if its body never ran, for example when it was
     * cancelled before starting.
     */
    val isStarted: Boolean
      get() = started || isComplete

    val isComplete: Boolean
      get() = job.isCompleted
  }

  companion object {
    @JvmStatic
    fun transferObject(id: ElementIdentity<*>?,
                       from: DbEditorModelController,
                       to: DbEditorModelController) {
      // A null id gives a null model, and transferModel then returns null without doing anything.
      val model = if (id == null) null else from.resolveRegisteredOrCachedModel(DbModelIdentity(id, DbObjectModelApplier.ID))
      transferModel(DbModelRef.create(model), from, to)
    }

    @Contract("!null,_,_->!null")
    fun <E : BasicElement, S : DbModelState> transferModel(
      ref: DbModelLiteRef<E, S>?,
      from: DbEditorModelController,
      to: DbEditorModelController): DbModelLiteRef<E, S>? {
      if (ref == null) return null
      if (ref is DbModelRef<*, *>) {
        // A ref already bound to the target is returned unchanged; a bound ref must otherwise
        // belong to the source controller.
        if (ref.isBoundTo(to)) return ref
        require(ref.isBoundTo(from))
      }

      var res = ref.resolveOpt(to)
      if (res != null) {
        // The existing target model takes on the source's registration, but only by registering
        // it; unregistering is left to copyModelState.
        if (ref.isRegistered(from)) res.register()
        return DbModelRef(res)
      }

      // Attempt to create missing models in the target controller
      val identity = ref.identity
      if (ref.getModelInternalKey() == DbStructureObjectModelApplier.ID || DbStructureFamilyModelApplier.isFamilyId(ref.getModelInternalKey())) {
        val parentId = from.matcher.getParent(identity)
        val ps = if (parentId == null) null else from.getStructureNodeModel(parentId)
        if (ps != null) {
          // Parent structure nodes are transferred first, recursively, so the child node can be
          // created beneath them in the target.
          transferModel(DbModelRef(ps), from, to)
        }
        checkNotNull(to.createStructureNodeModel(identity))
      }
      else if (ref.getModelInternalKey() === DbStructureModelState.ID) {
        to.builder.createStructureModel(to, identity).register()
      }
      else {
        val sn = from.getStructureNodeModel(identity)
        if (sn != null) {
          // The structure node of an object is transferred before the object model, which is
          // created against it.
          transferModel(DbModelRef(sn), from, to)
        }
        checkNotNull(to.createObjectEditorModel(identity))
      }

      // Still not found - acceptable only for refs that are not bound to a model
      res = ref.resolveOpt(to)
      if (res == null) {
        // An unbound lite ref may legitimately have no model in the target, and is then returned
        // as it was.
        if (ref !is DbModelRef<*, *>) return ref
        throw AssertionError("Failed to copy model")
      }
      return DbModelRef(res)
    }

    internal fun copyStates(
      from: DbEditorModelController,
      refs: Iterable<DbModelLiteRef<*, *>>,
      to: DbEditorModelController) {
      val toCopy = ContainerUtil.newLinkedHashSet(refs)
      // Object models for every identity in the refs are added, so a structure node copied without
      // its object model still brings the object state along.
      toCopy.mapNotNullTo(mutableSetOf()) { it.identity }.forEach {
        from.getObjectModel(it)?.let { m -> toCopy.add(DbModelRef(m)) }
      }
      // All models are created in the target before any state is copied, so state that refers to
      // other models finds them present.
      toCopy.forEach {
        transferModel(it, from, to)
      }
      toCopy.forEach {
        val copied = copyModelState(from, to, it)
        if (!copied) throw AssertionError("failed to copy model state")
      }
    }

    private fun <E : BasicElement, S : DbModelState> copyModelState(from: DbEditorModelController,
                                                                    to: DbEditorModelController,
                                                                    modelRef: DbModelLiteRef<E, S>): Boolean {
      val r2 = transferModel(modelRef, from, to)
      val srcModel = modelRef.resolveOpt(from)
      if (r2 != null) {
        val tgtModel = r2.resolveOpt(to)
        if (tgtModel != null) {
          if (srcModel != null) tgtModel.applier.copyState(srcModel, tgtModel)
          if (srcModel != null && from.isModelRegistered(srcModel)) tgtModel.register()
          else tgtModel.unregister()
          return true
        }
      }
      // When no target model exists, copying counts as successful only if there was no source
      // model either.
      return srcModel == null
    }
  }
}

/**
 * Resets the synchronizer's editors from the elements' state in this transaction ([DbEditorSynchronizer.resetFrom]'s, or on the
 * EDT by [resetFromTransaction]).
 */
internal fun DbModelTransactionManager.DbModelTransaction.resetFromEdt(synchronizer: DbEditorSynchronizer, owner: ElementOwner) {
  synchronizer.myModelSynchronizer.synchronize(owner, null, synchronizer.myEditorController.allEditors, this)
}
