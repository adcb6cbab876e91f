// Stand-in for the host platform: the modality a coroutine runs in (the stand-in has one modality state).
@file:JvmName("ContextModalityKt")
package com.intellij.openapi.application

import kotlin.coroutines.CoroutineContext

@Suppress("UnusedReceiverParameter")
fun CoroutineContext.contextModality(): ModalityState? = ModalityState.defaultModalityState()

/** Runs the block later on the event thread. */
fun invokeLater(modalityState: ModalityState? = null, block: () -> Unit) {
  ApplicationManager.getApplication().invokeLater(block)
}
