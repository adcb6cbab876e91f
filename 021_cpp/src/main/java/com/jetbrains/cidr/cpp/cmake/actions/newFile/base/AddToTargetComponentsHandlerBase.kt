package com.jetbrains.cidr.cpp.cmake.actions.newFile.base

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.runBlocking

/**
 * Adds new files to the targets a dialog's components chose: the checked ones, when adding to targets is on; then
 * tells the build system ([filesAddedCallback]).
 */
abstract class AddToTargetComponentsHandlerBase<M : AddToTargetComponentsManagerBase<*, *>>(val project: Project) : Disposable {
  @Volatile
  var isDisposed: Boolean = false
    private set

  val componentManager: M by lazy { createManager().also { Disposer.register(this, it) } }

  protected abstract fun createManager(): M

  /** After files were added to targets. */
  abstract suspend fun filesAddedCallback()

  /** Adds the files to the checked targets (nothing when adding to targets is off or none is checked). Runs in a write command. */
  fun handleNewFiles(files: List<VirtualFile>) {
    if (!componentManager.addToTarget.get()) return
    val targets = componentManager.selectedTargets.get()
    if (targets.isEmpty()) return
    targets.forEach { it.addFiles(files) }
    runBlocking { filesAddedCallback() }
  }

  override fun dispose() {
    isDisposed = true
  }
}
