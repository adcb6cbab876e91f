// Stand-in for the host platform.
@file:JvmName("CoroutinesKt")
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlin.coroutines.CoroutineContext

/** The event dispatch thread as a coroutine dispatcher. */
@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext
  get() = Dispatchers.Swing

/** The modality as a coroutine context element; with one modality state there is nothing to add. */
@Suppress("UnusedReceiverParameter")
fun ModalityState.asContextElement(): CoroutineContext = kotlin.coroutines.EmptyCoroutineContext

/** The UI thread as a coroutine dispatcher (the event dispatch thread, as EDT). */
@Suppress("UnusedReceiverParameter")
val Dispatchers.UI: CoroutineContext
  get() = Dispatchers.Swing
