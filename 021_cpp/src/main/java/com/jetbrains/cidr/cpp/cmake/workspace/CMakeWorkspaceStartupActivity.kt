package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

/** Opens the project's CMake workspace once the project is open: a folder with a CMakeLists.txt is registered and reloaded. */
class CMakeWorkspaceStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    CMakeWorkspace.getInstance(project).projectOpened()
  }
}
