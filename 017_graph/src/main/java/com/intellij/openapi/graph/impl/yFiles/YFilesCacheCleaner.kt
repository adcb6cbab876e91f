/*
 * On project startup, launches a coroutine in the project service's scope that waits for that
 * scope's cancellation, then runs e.z().remove() on the UI dispatcher.
 */
package com.intellij.openapi.graph.impl.yFiles

import com.intellij.openapi.application.UI
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import z.F.e
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Clears the yFiles cache on the UI thread once the project's scope is cancelled.
 */
internal class YFilesCacheCleaner : ProjectActivity {
  override suspend fun execute(project: Project) {
    project.service<YFilesCacheCleanerScope>().scope.launch {
      try {
        // Suspends until the service scope is cancelled, so the finally block runs only then.
        awaitCancellation()
      }
      finally {
        // NonCancellable is required because the coroutine is already cancelled here; without it,
        // withContext would throw and skip the cleanup.
        withContext(Dispatchers.UI + NonCancellable) {
          e.z().remove()
        }
      }
    }
  }
}
