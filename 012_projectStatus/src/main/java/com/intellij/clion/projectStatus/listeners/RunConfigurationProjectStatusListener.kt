/*
 * Requests a project-status update with no specific file whenever a run configuration is added,
 * removed or changed. The settings and existingId arguments are ignored, because the request
 * carries no details about which configuration changed.
 */
package com.intellij.clion.projectStatus.listeners

import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.project.Project

class RunConfigurationProjectStatusListener(private val project: Project) : RunManagerListener {
  override fun runConfigurationAdded(settings: RunnerAndConfigurationSettings) = project.requestProjectStatusUpdate()

  override fun runConfigurationRemoved(settings: RunnerAndConfigurationSettings) = project.requestProjectStatusUpdate()

  override fun runConfigurationChanged(settings: RunnerAndConfigurationSettings, existingId: String?) = project.requestProjectStatusUpdate()
}
