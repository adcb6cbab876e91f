/*
 * Turns two snapshots of external build targets into change events and broadcasts them on the
 * project message bus. publishEvents diffs old against new with the list-level
 * calculateDifference, which matches targets by id and hands each matched pair to the per-target
 * calculateDifference. Listeners are called synchronously, and only when at least one event
 * results.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

interface CLionExternalBuildManagerListener {

  /**
   * Receives only non-empty event lists, and the default body ignores them.
   */
  fun externalTargetsChanged(events: List<CLionExternalBuildManagerEvent>) {}

  companion object {
    @JvmField
    val TOPIC: Topic<CLionExternalBuildManagerListener> =
      Topic(CLionExternalBuildManagerListener::class.java.simpleName, CLionExternalBuildManagerListener::class.java)

    @JvmStatic
    fun publishEvents(project: Project,
                      old: List<CLionExternalBuildTarget>,
                      new: List<CLionExternalBuildTarget>) {
      val events: List<CLionExternalBuildManagerEvent> = calculateDifference(old, new)
      if (events.isNotEmpty()) {
        project.messageBus.syncPublisher(TOPIC).externalTargetsChanged(events)
      }
    }
  }
}

private fun calculateDifference(from: List<CLionExternalBuildTarget>,
                                to: List<CLionExternalBuildTarget>): List<CLionExternalBuildManagerEvent> {

  val events = HashSet<CLionExternalBuildManagerEvent>()

  if (from == to) return emptyList()

  if (from.size != to.size) events.add(UnknownChange)

  // Lists holding the same elements in another order yield only TargetsReordered, even if the size
  // check above already recorded UnknownChange, e.g. [A, B] to [B, A].
  if (from.toSet() == to.toSet()) return listOf(TargetsReordered)

  from.forEachIndexed { fromIndex, fromTarget ->
    val toIndex = to.indexOfTarget(fromTarget.id)
    // A target that is absent from `to` (index -1) or sits at another position counts as
    // UnknownChange.
    if (fromIndex != toIndex) events.add(UnknownChange)

    if (toIndex == -1) return@forEachIndexed

    val toTarget = to[toIndex]
    events.addAll(calculateDifference(fromTarget, toTarget))
  }
  return events.toList()
}

private fun calculateDifference(from: CLionExternalBuildTarget,
                                to: CLionExternalBuildTarget): List<CLionExternalBuildManagerEvent> {

  val events = ArrayList<CLionExternalBuildManagerEvent>()

  if (from.name != to.name) events.add(TargetRenamed(from, to))

  if (to.setName(from.name) != from) events.add(UnknownChange)

  return events
}
