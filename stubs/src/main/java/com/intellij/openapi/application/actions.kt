// Stand-in for the host platform.
@file:JvmName("ActionsKt")

package com.intellij.openapi.application

/** Runs the action on the event dispatch thread: now when called there, else later. */
fun runInEdt(modalityState: ModalityState? = null, runnable: () -> Unit) {
  val application = ApplicationManager.getApplication()
  if (application.isDispatchThread) runnable() else application.invokeLater(runnable)
}

/** Runs the computation under a read action. */
fun <T> runReadAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(com.intellij.openapi.util.Computable { action() })
