package com.intellij.clion.projectStatus.widget

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

// Provides the project-level coroutine scope used by the project status widget.
@Service(Service.Level.PROJECT)
class ProjectStatusScopeProviderService(val project: Project, val coroutineScope: CoroutineScope) {
  /**
   * Resolves the project-level service, so every widget of one project shares the same scope
   * instance.
   */
  companion object {
    fun getInstance(project: Project): ProjectStatusScopeProviderService = project.service()
  }
}
