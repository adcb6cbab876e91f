// Stand-in for the host platform.
@file:JvmName("ProgressKt")
package com.intellij.platform.ide.progress

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Who a modal progress belongs to. */
class ModalTaskOwner private constructor() {
  companion object {
    /** The window in front; the stand-in has one owner. */
    @JvmStatic
    fun guess(): ModalTaskOwner = ModalTaskOwner()
  }
}

/** Whether the user may cancel a progress. */
class TaskCancellation private constructor(val isCancellable: Boolean) {
  companion object {
    @JvmStatic
    fun cancellable(): TaskCancellation = TaskCancellation(true)

    @JvmStatic
    fun nonCancellable(): TaskCancellation = TaskCancellation(false)
  }
}

/** Runs the action to its end while a modal progress with the title is shown; the stand-in logs the title. */
suspend fun <T> withModalProgress(owner: ModalTaskOwner, title: String, cancellation: TaskCancellation, action: suspend CoroutineScope.() -> T): T {
  Logger.getInstance("#com.intellij.platform.ide.progress").info("Modal progress: $title")
  return coroutineScope(action)
}

/** Runs the action to its end while a modal progress of the project with the title is shown. */
suspend fun <T> withModalProgress(project: com.intellij.openapi.project.Project, title: String, action: suspend CoroutineScope.() -> T): T =
  withModalProgress(ModalTaskOwner.guess(), title, TaskCancellation.cancellable(), action)

/** Runs the action to its end on the calling thread while a modal progress with the title is shown; the stand-in logs the title. */
fun <T> runWithModalProgressBlocking(owner: ModalTaskOwner, title: String, action: suspend CoroutineScope.() -> T): T {
  Logger.getInstance("#com.intellij.platform.ide.progress").info("Modal progress: $title")
  return kotlinx.coroutines.runBlocking { coroutineScope(action) }
}

/** Runs the action to its end on the calling thread while a modal progress of the project with the title is shown. */
fun <T> runWithModalProgressBlocking(project: com.intellij.openapi.project.Project, title: String, action: suspend CoroutineScope.() -> T): T =
  runWithModalProgressBlocking(ModalTaskOwner.guess(), title, action)
