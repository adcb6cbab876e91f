package com.intellij.database.util.common

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import java.util.function.Supplier

/** Helpers over blocking and asynchronous work. */
object CoroutineFun {
  /** Computes the value under a modal progress with the title, waiting for it. */
  @JvmStatic
  fun <T> computeWithModalProgressBlocking(project: Project?, title: String, computation: Supplier<T>): T =
    ProgressManager.getInstance().runProcessWithProgressSynchronously<T, RuntimeException>({ computation.get() }, title, true, project)
}
