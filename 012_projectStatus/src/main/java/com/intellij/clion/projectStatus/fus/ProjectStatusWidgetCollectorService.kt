/*
 * An application-level service that runs one coroutine in the injected scope. The coroutine sleeps
 * for period (one hour), flushes the typing aggregation, and repeats until it is cancelled.
 */
package com.intellij.clion.projectStatus.fus

import com.intellij.openapi.components.Service
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Service(Service.Level.APP)
internal class ProjectStatusWidgetCollectorService(private val coroutineScope: CoroutineScope) {

  val period = 1.hours

  var periodicAggregatedDataCollection: Job? = null

  /**
   * Cancelling the job leaves this field set, so after endCollectingProjectStateWhenTyped this
   * call also returns without launching.
   */
  fun startCollectingProjectStateWhenTyped() {
    if (periodicAggregatedDataCollection != null) {
      return
    }
    periodicAggregatedDataCollection = coroutineScope.launch {
      while (isActive) {
        try {
          delay(period)
        }
        catch (e: CancellationException) {
          break
        }
        ProjectStatusWidgetCollector.logAggregatedProjectStatesWhenTyped()
      }
    }
  }

  fun endCollectingProjectStateWhenTyped() {
    periodicAggregatedDataCollection?.cancel()
  }
}
