/*
 * Runs a scheduled CMake reload under cancellable background progress titled by the flavor's
 * project type. Once the watcher is initialized, it starts a statistics activity and asks the
 * watcher whether finalTask really needs a reload. It then either marks the workspace loaded or
 * hands the effective task to the supplied reload runnable.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.ExceptionUtil
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager
import kotlinx.coroutines.CoroutineScope

internal class CMakeWorkspaceWatcherRunScheduledReloadClosure internal constructor(
  val watcher: CMakeWorkspaceWatcher,
  val flavor: CMakeFlavor,
  val finalTask: CMakeWorkspaceReloadTask,
  val reloadRunnable: suspend (task: CMakeWorkspaceReloadTask) -> Unit,
  val localOriginalStackTrace: Throwable?,
  val originalStackTrace: Throwable
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val project = watcher.myProject

    val title = CMakeWorkspaceWatcher.getReadingCmakeProject(flavor.projectType)
    withBackgroundProgress(project, title, true) {
      CMakeWorkspaceWatcher.LOG.trace("withBackgroundProgress")
      // Skips all work, including the statistics event, while the watcher is not yet initialized.
      if (!watcher.myInitialized.get()) {
        return@withBackgroundProgress
      }

      val event = CMakeStatisticsCollector.RELOAD_ACTIVITY.started(watcher.myProject)

      try {
        // The pair holds whether to reload and the task to run, which may differ from finalTask.
        val result = watcher.checkIfReloadRequired(finalTask)
        val reloadRequired = result.first
        val effectiveTask = result.second
        if (CMakeWorkspaceWatcher.LOG.isTraceEnabled) {
          CMakeWorkspaceWatcher.LOG.trace("reloadRequired: " + reloadRequired + " effectiveTask: " + effectiveTask)
        }

        if (!reloadRequired) {
          CidrWorkspaceManager.getInstance(watcher.myWorkspace.project).markLoaded(watcher.myWorkspace)
        }
        else {
          // effectiveTask is taken as non-null whenever a reload is required.
          reloadRunnable(effectiveTask!!)
        }
      }
      catch (e: RuntimeException) {
        // attach the stack traces of where the reload was scheduled
        localOriginalStackTrace!!.addSuppressed(originalStackTrace)
        // localOriginalStackTrace now also holds originalStackTrace, so e carries both scheduling
        // traces, one nested inside the other.
        e.addSuppressed(localOriginalStackTrace!!)
        ExceptionUtil.rethrow(e)
      }
      finally {
        // Runs after both success and failure, so a started activity is always finished.
        event.finished()
      }
    }
  }
}
