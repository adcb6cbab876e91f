/*
 * Runs a caller's edit directly on an element owner and then syncs the editor models with the
 * result. When the controller has an actual owner, it is edited. Otherwise a temporary owner is
 * built from all models and removed afterwards. The element identities the edit touches select the
 * models to reset from the owner. The models that change during that reset have their references
 * applied within the given transaction.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.DbEditorModelTracker
import com.intellij.database.schemaEditor.model.DbModelApplyHelper
import com.intellij.database.schemaEditor.model.DbModelResetHelper
import com.intellij.openapi.util.Disposer

object DbDirectModelModifier {
  fun <R> modifyActualModelDirectly(transaction: DbModelTransactionManager.DbModelTransaction,
                                    controller: DbEditorModelController,
                                    r: (ElementOwner) -> R): R =
    controller.accessActualOwner { owner ->
      if (owner != null) modifyModelDirectly(transaction, controller, owner, r) else run {
        // With no actual owner, a temporary one is filled from every model so the edit sees the
        // current state. The finally block removes it even if applying or the edit throws.
        val tmpOwner = controller.matcher.createOwner()
        try {
          DbModelApplyHelper.applyAll(controller, tmpOwner, transaction)
          modifyModelDirectly(transaction, controller, tmpOwner, r)
        } finally {
          controller.matcher.removeOwner(tmpOwner)
        }
      }
    }

  private fun <R> modifyModelDirectly(transaction: DbModelTransactionManager.DbModelTransaction,
                                      controller: DbEditorModelController,
                                      owner: ElementOwner,
                                      r: (ElementOwner) -> R): R {
    var res: R? = null
    // tracking returns the modified identities, so the lambda's own result is captured in res. The
    // owner passed in is asserted non-null.
    val modifiedIds = DbTrackingElementOwner.tracking(owner) { res = r(it!!) }
    val modifiedModels = controller.allModels.filter { modifiedIds.contains(it.identity) }
    val tracker = DbEditorModelTracker.ByRef(controller)
    val resetModels = try {
      DbModelResetHelper.reset(controller, owner, modifiedModels)
      // The modified list is copied before the finally block disposes the tracker.
      tracker.getModified().toList()
    }
    finally {
      Disposer.dispose(tracker)
    }
    DbModelApplyHelper.applyRefs(controller, owner, resetModels, transaction)
    // A plain cast is used instead of !! because R may be nullable and the lambda may legitimately
    // return null.
    @Suppress("UNCHECKED_CAST")
    return res as R
  }
}
