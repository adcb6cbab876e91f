package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.project.Project
import java.nio.file.Path

/**
 * A project model (a build system's view of the project) that registers with the project's
 * CidrWorkspaceManager; its source roots tell which files belong to the project.
 */
abstract class CidrWorkspace(val project: Project) {
  /** Folders (or single files) whose files this workspace builds. */
  abstract val sourceRoots: Collection<Path>

  /** The workspace has no project folder to fall back on (the project was opened with none). */
  class NullFallbackProjectPathException : IllegalStateException("The workspace has no project path")

  companion object {
    @JvmStatic
    fun getInitializedWorkspaces(project: Project): List<CidrWorkspace> =
      CidrWorkspaceManager.getInstance(project).initializedWorkspaces
  }
}
