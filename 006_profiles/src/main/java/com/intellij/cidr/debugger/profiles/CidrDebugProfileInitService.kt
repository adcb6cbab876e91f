package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

/**
 * Tracks whether [CidrDebugProfileConversionActivity] has finished the conversion for the project.
 * [isFinished] checks the state without waiting, [awaitFinished] suspends until the conversion is done.
 */
@Service(Service.Level.PROJECT)
class CidrDebugProfileInitService(coroutineScope: CoroutineScope) {
  /**
   * Child of the service scope, so disposing the project cancels it and awaitFinished throws
   * instead of hanging.
   */
  private val finished: CompletableDeferred<Unit> = CompletableDeferred(parent = coroutineScope.coroutineContext.job)

  suspend fun awaitFinished() {
    finished.await()
  }

  fun isFinished(): Boolean = finished.isCompleted

  internal fun markFinished() {
    // Only the first call has any effect; later calls from repeated runs are ignored.
    this.finished.complete(Unit)
  }

  companion object {
    fun getInstance(project: Project): CidrDebugProfileInitService {
      return project.service()
    }
  }
}
