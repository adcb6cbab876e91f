/*
 * Copies workspace reload start and finish into the project's reload status service. A canceled
 * reload clears the flag just like a completed one.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.project.Project

class CMakeReloadStatusListener(private val project: Project) : CMakeWorkspaceListener {
  override fun reloadingStarted() {
    CMakeReloadStatusService.getInstance(project).isReloading = true
  }
  override fun reloadingFinished(canceled: Boolean) {
    CMakeReloadStatusService.getInstance(project).isReloading = false
  }

}
