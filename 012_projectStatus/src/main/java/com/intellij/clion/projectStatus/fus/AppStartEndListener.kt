/*
 * Ties the typing-state aggregation to the application lifecycle: the hourly flush starts at
 * startup, and at closing it is cancelled and the remaining counts are flushed once.
 */
package com.intellij.clion.projectStatus.fus

import com.intellij.ide.AppLifecycleListener
import com.intellij.openapi.components.service

class AppStartEndListener : AppLifecycleListener {

  override fun appStarted() {
    service<ProjectStatusWidgetCollectorService>().startCollectingProjectStateWhenTyped()
  }

  override fun appClosing() {
    service<ProjectStatusWidgetCollectorService>().endCollectingProjectStateWhenTyped()
    ProjectStatusWidgetCollector.logAggregatedProjectStatesWhenTyped()
  }
}
