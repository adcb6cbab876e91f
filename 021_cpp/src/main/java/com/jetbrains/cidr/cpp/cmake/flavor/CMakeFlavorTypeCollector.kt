/*
 * Reports CMake flavor usage statistics through one counter event group with three events:
 * detected, changed to, and reloaded. Each event carries only the flavor's unique id.
 */
package com.jetbrains.cidr.cpp.cmake.flavor

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

object CMakeFlavorTypeCollector : CounterUsagesCollector() {
  /**
   * The second argument is the group's version number.
   */
  private val GROUP = EventLogGroup("clion.cmake.flavor", 6)
  /**
   * The allowed values are the ids of all known flavors, captured once when this object is first
   * initialized.
   */
  private val FLAVOR_TYPE: StringEventField = EventFields.String("flavor_type", CMakeFlavorProvider.flavors.map { it.uniqueId })

  private val FLAVOR_DETECTED: EventId1<String> = GROUP.registerEvent("flavor.detected", FLAVOR_TYPE)
  private val FLAVOR_CHANGED: EventId1<String> = GROUP.registerEvent("flavor.changed.to", FLAVOR_TYPE)
  private val CMAKE_RELOADED: EventId1<String> = GROUP.registerEvent("cmake.reloaded", FLAVOR_TYPE)

  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Each logging method sends just the flavor's uniqueId, so the value should be one of the ids
   * allowed above.
   */
  fun logFlavorDetected(project: Project, flavorType: CMakeFlavor) = FLAVOR_DETECTED.log(project, flavorType.uniqueId)

  fun logFlavorChanged(project: Project, newFlavorType: CMakeFlavor) = FLAVOR_CHANGED.log(project, newFlavorType.uniqueId)

  fun logFlavorOnReload(project: Project, flavorType: CMakeFlavor) = CMAKE_RELOADED.log(project, flavorType.uniqueId)
}
