package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.notification.Notification
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.atomic.AtomicReference

/** Runs the environment checks of the project's CMake workspace in the background; cancelAll drops the running and pending ones. */
@Service(Service.Level.PROJECT)
class CMakeEnvironmentStateTaskQueue(private val project: Project) : Disposable {
  /** The reload notification shown now, if any: one at a time. */
  val notification = AtomicReference<Notification?>()

  /** Set when the generation dir is cleared: the check after the next reload is skipped. */
  @Volatile
  var isSkipNextTask = false

  private var tasksDisposable = newTasksDisposable()

  @Synchronized
  fun scheduleTask(isFullCheck: Boolean) {
    if (isSkipNextTask) return
    CMakeEnvironmentStateTask(project, tasksDisposable, CMakeWorkspace.getInstance(project), isFullCheck).queue()
  }

  @Synchronized
  fun cancelAll() {
    Disposer.dispose(tasksDisposable)
    tasksDisposable = newTasksDisposable()
  }

  private fun newTasksDisposable() = Disposer.newDisposable(this, "CMake environment state tasks")

  override fun dispose() {}
}
