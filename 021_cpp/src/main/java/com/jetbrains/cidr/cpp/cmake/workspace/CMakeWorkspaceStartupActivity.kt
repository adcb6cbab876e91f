package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.presets.CMakePresetLoader
import com.intellij.openapi.startup.ProjectActivity

/** Opens the project's CMake workspace once the project is open: a folder with a CMakeLists.txt is registered and reloaded. */
class CMakeWorkspaceStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    val workspace = CMakeWorkspace.getInstance(project)
    // the project's flavor is chosen (its providers asked) before anything reads it under a write action
    CMakeProjectFlavorService.getInstanceAsync(project).initService()
    // the project's presets become profiles before the first reload reads them
    if (workspace.isInitialized) project.service<CMakePresetLoader>().load(ignoreReload = true)
    workspace.projectOpened()
  }
}
