package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.project.Project

/**
 * Stores which debug profile is currently selected.
 * Any changes to this setting via [setCurrentDebugProfileId]
 * must cause that the [CidrDebugProfileListener.selectedDebugProfileChanged] to be called
 */
interface CidrCurrentDebugProfileService {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): CidrCurrentDebugProfileService {
      // Fails with the platform's service-not-found error instead of returning null.
      return project.getService(CidrCurrentDebugProfileService::class.java) ?: throw serviceNotFoundError(
        project, CidrCurrentDebugProfileService::class.java
      )
    }
  }
  /**
   * Null means no profile is selected.
   */
  val currentDebugProfileId: String?
  fun setCurrentDebugProfileId(id: String?)
  fun clearState()
}
