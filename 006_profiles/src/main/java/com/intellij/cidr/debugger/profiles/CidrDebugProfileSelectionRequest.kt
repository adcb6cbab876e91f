/*
 * Holds one debug profile selection per project, starting as the current profile; the field is
 * volatile, so a write from one thread is seen by readers on other threads.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
internal class CidrDebugProfileSelectionRequest {
  @Volatile
  var selection: CidrDebugProfileSelection = CidrDebugProfileSelection.CurrentProfile

  companion object {
    fun getInstance(project: Project): CidrDebugProfileSelectionRequest {
      return project.service<CidrDebugProfileSelectionRequest>()
    }
  }
}
