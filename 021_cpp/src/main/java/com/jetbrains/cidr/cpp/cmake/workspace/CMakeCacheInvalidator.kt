/*
 * Hooks CMake into the IDE's cache invalidation: invalidateCaches asks each open project's
 * CMakeCacheInvalidatorManager to invalidate its cache. The option is offered only when some open
 * project already has an initialized CMakeWorkspace, and its checkbox starts unchecked.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.ide.caches.CachesInvalidator
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.cidr.cpp.CMakeBundle

/**
 * Listen "Invalidate Caches" action and invalidate the cmake workspace.
 */
class CMakeCacheInvalidator : CachesInvalidator() {
  override fun invalidateCaches() {
    val openProjects = ProjectManager.getInstance().openProjects
    for (project in openProjects) {
      val cmakeInvalidator = CMakeCacheInvalidatorManager.getInstance(project)
      cmakeInvalidator.invalidateCache()
    }
  }

  override fun getDescription(): String {
    return CMakeBundle.message("cmake.cache.invalidator.description")
  }

  override fun getComment(): String {
    return CMakeBundle.message("cmake.cache.invalidator.comment")
  }

  /**
   * Returning false leaves the CMake option unchecked by default.
   */
  override fun optionalCheckboxDefaultValue(): Boolean {
    return false
  }

  /**
   * getServiceIfCreated does not create the workspace service, so this check never instantiates
   * it; a project where it was never created counts as false.
   */
  override fun isVisible(): Boolean {
    return ProjectManager.getInstance().openProjects.any {
      it.getServiceIfCreated(
        CMakeWorkspace::class.java
      )?.isInitialized ?: false
    }
  }
}
