/*
 * Builds modified copies of external build configurations and targets instead of changing them in
 * place, finds targets in a list by UUID, and opens the external-target settings page. Each
 * with/set helper copies every other field of the receiver unchanged into a new instance, so
 * callers must use the returned object. The settings helper must run on the event dispatch thread
 * and can preselect a target in the configurable it opens.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.cidr.cpp.execution.external.build.ui.CLionExternalConfigurable
import java.util.UUID

fun CLionExternalBuildConfiguration.withName(newName: String): CLionExternalBuildConfiguration =
  CLionExternalBuildConfiguration(newName, build, clean, toolchainName, id)

/**
 * With no argument a fresh random UUID is assigned, which withGenerateNewId relies on; the name,
 * commands and toolchain are carried over.
 */
fun CLionExternalBuildConfiguration.withId(id: UUID = UUID.randomUUID()): CLionExternalBuildConfiguration =
  CLionExternalBuildConfiguration(name, build, clean, toolchainName, id)

fun CLionExternalBuildConfiguration.withGenerateNewId(): CLionExternalBuildConfiguration =
  withId()

fun CLionExternalBuildTarget.setName(newName: String): CLionExternalBuildTarget =
  CLionExternalBuildTarget(newName, projectName, getBuildConfigurations(), defaultType, id)

/**
 * indexOfTarget yields -1 when no target has the id, and that maps to null here; with duplicate
 * ids the first match wins.
 */
fun List<CLionExternalBuildTarget>.findTarget(id: UUID): CLionExternalBuildTarget? =
  indexOfTarget(id).let { if (it != -1 && it < size) get(it) else null }

fun List<CLionExternalBuildTarget>.indexOfTarget(id: UUID): Int = indexOfFirst { it.id == id }

fun showExternalTargetSettings(project: Project, targetToSelect: CLionExternalBuildTarget? = null): CLionExternalConfigurable? {
  ThreadingAssertions.assertEventDispatchThread()
  var result: CLionExternalConfigurable? = null

  // A disposed project is passed as null. The callback receives the configurable being shown,
  // applies the optional preselection and records the configurable for the return value.
  ShowSettingsUtil.getInstance().showSettingsDialog(project.takeIf { !project.isDisposed }, CLionExternalConfigurable::class.java) { configurable ->
    targetToSelect?.let { configurable.setPreselectedTarget(it) }
    result = configurable
  }

  // Stays null if the dialog never invoked the callback.
  return result
}
