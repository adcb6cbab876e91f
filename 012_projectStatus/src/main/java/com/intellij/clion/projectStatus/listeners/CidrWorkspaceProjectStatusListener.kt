/*
 * Requests a project-status update with no specific file whenever the CIDR workspace reports an
 * instantaneous state change.
 */
package com.intellij.clion.projectStatus.listeners

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.project.workspace.CidrWorkspaceInstantaneousStateChangeListener

class CidrWorkspaceProjectStatusListener(private val project: Project) : CidrWorkspaceInstantaneousStateChangeListener {
  override fun workspaceInstantaneousStateChanged() = project.requestProjectStatusUpdate()
}
