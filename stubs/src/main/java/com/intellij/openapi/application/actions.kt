// Stand-in for the host platform.
@file:JvmName("ActionsKt")

package com.intellij.openapi.application

/** Runs the action on the event dispatch thread: now when called there, else later. */
fun runInEdt(modalityState: ModalityState? = null, runnable: () -> Unit) {
  val application = ApplicationManager.getApplication()
  if (application.isDispatchThread) runnable() else application.invokeLater(runnable)
}

/** Runs the computation on the event dispatch thread and waits for its result (at once when called there). */
fun <T> invokeAndWaitIfNeeded(modalityState: ModalityState? = null, runnable: () -> T): T {
  val application = ApplicationManager.getApplication()
  if (application.isDispatchThread) return runnable()
  var result: Result<T>? = null
  application.invokeAndWait { result = runCatching(runnable) }
  return result!!.getOrThrow()
}

/** Runs the computation under the write lock, on the calling thread. */
fun <T> runWriteAction(action: () -> T): T {
  var result: Result<T>? = null
  ApplicationManager.getApplication().runWriteAction { result = runCatching(action) }
  return result!!.getOrThrow()
}

/** Runs the computation under a read action. */
fun <T> runReadAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(com.intellij.openapi.util.Computable { action() })
