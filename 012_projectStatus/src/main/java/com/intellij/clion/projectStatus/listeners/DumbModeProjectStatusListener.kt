/*
 * When dumb mode ends, requests a project-status update with no specific file, skipped if the
 * project is already disposed.
 */
package com.intellij.clion.projectStatus.listeners

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project

class DumbModeProjectStatusListener(private val project: Project) : DumbService.DumbModeListener {
  override fun exitDumbMode() {
    if (!project.isDisposed) {
      project.requestProjectStatusUpdate()
    }
  }
}
