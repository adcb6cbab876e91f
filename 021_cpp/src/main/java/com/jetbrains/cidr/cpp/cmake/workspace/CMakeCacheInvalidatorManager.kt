package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** Clears the CMake cache of a project's CMake workspace when the user invalidates caches: its build directories are reloaded from scratch. */
@Service(Service.Level.PROJECT)
class CMakeCacheInvalidatorManager(private val project: Project) {
  fun invalidateCache() {
    val workspace = project.getServiceIfCreated(CMakeWorkspace::class.java) ?: return
    if (workspace.isInitialized) workspace.scheduleReload(CMakeWorkspaceReloadTask.clearCache())
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CMakeCacheInvalidatorManager = project.service()
  }
}
