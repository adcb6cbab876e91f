/*
 * Wraps a DbImportDataPreviewManager as a suspend function value that takes a ThrottleSetFetcher,
 * so preview-update processing can be stored and invoked later.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound suspend reference to DbImportDataPreviewManager.processScheduledUpdates
internal class DbImportDataPreviewManagerMyScheduledUpdatesProcessorClosure(manager: DbImportDataPreviewManager) :
  FunctionReferenceImpl(
    2,
    manager,
    DbImportDataPreviewManager::class.java,
    "processScheduledUpdates",
    "processScheduledUpdates(Lcom/intellij/database/dbimport/editor/ThrottleSetProcessor\$ThrottleSetFetcher;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
  ),
  suspend (ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher) -> Unit {

  /**
   * Arity 2 counts the fetcher plus the Continuation listed in the signature string. Casts the
   * receiver back to the constructor's manager and passes the fetcher through unchanged.
   */
  override suspend fun invoke(p0: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher) {
    (receiver as DbImportDataPreviewManager).processScheduledUpdates(p0)
  }
}
