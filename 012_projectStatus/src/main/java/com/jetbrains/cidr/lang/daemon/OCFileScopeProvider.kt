package com.jetbrains.cidr.lang.daemon

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import java.nio.file.Path

/**
 * Where a source file lies relative to the project's workspaces.
 */
enum class ProjectSourceLocationKind {
  IN_PROJECT,
  OUT_OF_PROJECT;

  val isInProject: Boolean get() = this == IN_PROJECT
  val isOutOfProject: Boolean get() = this == OUT_OF_PROJECT
}

/**
 * Answers from the source roots of the project's initialized workspaces: a file at or under one of
 * them is in the project.
 */
object OCFileScopeProvider {
  @JvmStatic
  fun waitGetProjectSourceLocationKind(project: Project, file: VirtualFile): ProjectSourceLocationKind {
    val path = Path.of(file.path).toAbsolutePath().normalize()
    val inProject = CidrWorkspace.getInitializedWorkspaces(project).any { workspace ->
      workspace.sourceRoots.any { root -> path.startsWith(root.toAbsolutePath().normalize()) }
    }
    return if (inProject) ProjectSourceLocationKind.IN_PROJECT else ProjectSourceLocationKind.OUT_OF_PROJECT
  }

  /** The kind from what the workspaces have loaded now, without waiting for a load (the rule above waits for none). */
  @JvmStatic
  fun getProjectSourceLocationKindFast(project: Project, file: VirtualFile): ProjectSourceLocationKind =
    waitGetProjectSourceLocationKind(project, file)
}
