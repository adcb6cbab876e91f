package com.jetbrains.cidr.project.workspace

/** A [CidrWorkspaceListener] that is told only about the workspaces of one class. */
abstract class ParameterizedCidrWorkspaceListener<T : CidrWorkspace>(private val workspaceClass: Class<T>) : CidrWorkspaceListener {
  override fun initialized(workspace: CidrWorkspace) {
    if (workspaceClass.isInstance(workspace)) initializedT(workspaceClass.cast(workspace))
  }

  override fun shutdown(workspace: CidrWorkspace) {
    if (workspaceClass.isInstance(workspace)) shutdownT(workspaceClass.cast(workspace))
  }

  open fun initializedT(workspace: T) {}

  open fun shutdownT(workspace: T) {}
}
