// Stand-in for the host platform.
@file:JvmName("CoroutinesKt")
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlin.coroutines.CoroutineContext

/** The event dispatch thread as a coroutine dispatcher. */
@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext
  get() = EdtDispatcher

/**
 * Swing's dispatcher, except while the event dispatch thread waits in runBlockingCancellable: then that wait's own loop
 * runs on the dispatch thread what is sent to the EDT (else the waiting thread and the coroutine would wait on each other).
 */
object EdtDispatcher : kotlinx.coroutines.CoroutineDispatcher() {
  /** The loop of the dispatch thread's runBlockingCancellable, while it waits in one. */
  @Volatile
  var blockedLoop: kotlinx.coroutines.CoroutineDispatcher? = null

  override fun dispatch(context: CoroutineContext, block: Runnable) {
    (blockedLoop ?: Dispatchers.Swing).dispatch(context, block)
  }
}

/** The modality as a coroutine context element; with one modality state there is nothing to add. */
@Suppress("UnusedReceiverParameter")
fun ModalityState.asContextElement(): CoroutineContext = kotlin.coroutines.EmptyCoroutineContext

/** The UI thread as a coroutine dispatcher (the event dispatch thread, as EDT). */
@Suppress("UnusedReceiverParameter")
val Dispatchers.UI: CoroutineContext
  get() = Dispatchers.Swing
