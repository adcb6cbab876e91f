package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.cidr.project.workspace.CidrWorkspaceInstantaneousStateChangeListener
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.atomic.AtomicBoolean

/** Runs a block once the project's CMake workspace has been initialized (its first load started), at once if it has. */
open class CMakeWorkspaceInitializationWaiter(protected val project: Project) {
  protected open fun isDone(): Boolean = project.isCMakeWorkspaceInitialized

  fun waitForInitialization(disposable: Disposable, block: () -> Unit) {
    if (isDone()) return block()
    val connection = Disposer.newDisposable(disposable)
    val ran = AtomicBoolean()
    project.messageBus.connect(connection).subscribe(CidrWorkspaceInstantaneousStateChangeListener.TOPIC,
                                                     object : CidrWorkspaceInstantaneousStateChangeListener {
      override fun workspaceInstantaneousStateChanged() {
        if (isDone() && ran.compareAndSet(false, true)) {
          Disposer.dispose(connection)
          block()
        }
      }
    })
    // the state may have changed before the subscription
    if (isDone() && ran.compareAndSet(false, true)) {
      Disposer.dispose(connection)
      block()
    }
  }

  suspend fun awaitInitialization() {
    if (isDone()) return
    val done = CompletableDeferred<Unit>()
    val disposable = Disposer.newDisposable()
    try {
      waitForInitialization(disposable) { done.complete(Unit) }
      done.await()
    }
    finally {
      Disposer.dispose(disposable)
    }
  }
}

/** Runs a block once the project's CMake workspace is ready (its model loaded). */
class CMakeWorkspaceReadyWaiter(project: Project) : CMakeWorkspaceInitializationWaiter(project) {
  override fun isDone(): Boolean = project.isCMakeWorkspaceReady
}
