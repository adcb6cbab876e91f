package com.jetbrains.cidr.cpp.execution.build

import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.awaitCMakeWorkspaceInitialization

/**
 * Blocks until the CMake workspace initialization of [project] has finished.
 */
fun awaitCMakeWorkspace(project: Project) = runBlockingCancellable {
  project.awaitCMakeWorkspaceInitialization()
}
