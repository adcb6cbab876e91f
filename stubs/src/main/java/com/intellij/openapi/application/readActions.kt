// Stand-in for the host platform.
@file:JvmName("ReadActionsKt")
package com.intellij.openapi.application

/** Runs the computation under the application's read lock. */
suspend fun <T> readAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(com.intellij.openapi.util.Computable { action() })

/** Runs the computation under the application's write lock, on the event dispatch thread. */
suspend fun <T> writeAction(action: () -> T): T = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.EDT) {
  var result: Result<T>? = null
  ApplicationManager.getApplication().runWriteAction { result = runCatching(action) }
  result!!.getOrThrow()
}

/** Runs the computation under the write lock on the event dispatch thread, as [writeAction]. */
suspend fun <T> edtWriteAction(action: () -> T): T = writeAction(action)

/** Runs the computation under the read lock, blocking the calling thread while it waits. */
fun <T> runReadActionBlocking(action: () -> T): T = ApplicationManager.getApplication().runReadAction(com.intellij.openapi.util.Computable { action() })

/** What a constrained read action waits for; documents are always committed here, so it waits for nothing. */
class ReadConstraint private constructor(val name: String) {
  companion object {
    fun withDocumentsCommitted(project: com.intellij.openapi.project.Project): ReadConstraint = ReadConstraint("documents committed in $project")
  }
}

suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T = readAction(action)

/** Runs the computation on the event dispatch thread under the read lock, where it may start write actions. */
suspend fun <T> writeIntentReadAction(action: () -> T): T = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.EDT) {
  ApplicationManager.getApplication().runReadAction(com.intellij.openapi.util.Computable { action() })
}
