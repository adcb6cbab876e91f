/*
 * Suspending closure that waits for the watcher's current reload job but leaves the field set.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import kotlinx.coroutines.CoroutineScope

internal class CMakeWorkspaceWatcherAwaitRunningReloadClosure internal constructor(
  val watcher: CMakeWorkspaceWatcher
) : suspend (CoroutineScope) -> Unit? {
  override suspend fun invoke(scope: CoroutineScope): Unit? {
    // With no job set, this returns null immediately and nothing is awaited.
    return watcher.myRunningReloadJob?.join()
  }
}
