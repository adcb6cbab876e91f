/*
 * Suspending closure that waits for the watcher's running reload job, if one exists, and then
 * clears that field.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import kotlinx.coroutines.CoroutineScope

internal class CMakeWorkspaceWatcherAwaitPreviousReloadClosure internal constructor(
  val watcher: CMakeWorkspaceWatcher
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    watcher.myRunningReloadJob?.join()
    // Cleared only after the join, so later callers see no pending job.
    watcher.myRunningReloadJob = null
  }
}
