package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the workspaces registered with the project, in registration order, and the state of each.
 * Every registration or state change is published on CidrWorkspaceInstantaneousStateChangeListener.TOPIC.
 */
@Service(Service.Level.PROJECT)
class CidrWorkspaceManager(private val project: Project) {
  private val states = ConcurrentHashMap<CidrWorkspace, CidrWorkspaceState>()
  private val order = java.util.concurrent.CopyOnWriteArrayList<CidrWorkspace>()

  val initializedWorkspaces: List<CidrWorkspace>
    get() = order.toList()

  fun getState(workspace: CidrWorkspace): CidrWorkspaceState = states[workspace] ?: CidrWorkspaceState.NotLoaded

  /** Whether every registered workspace has its model loaded (none still loading or not loaded yet). */
  val modelsAreReady: Boolean
    get() = order.all { getState(it) == CidrWorkspaceState.Loaded }

  /** Registers the workspace with its model not loaded yet. */
  fun markInitialized(workspace: CidrWorkspace) {
    if (order.addIfAbsent(workspace)) setState(workspace, CidrWorkspaceState.NotLoaded)
  }

  fun markLoading(workspace: CidrWorkspace) = setState(workspace, CidrWorkspaceState.Loading)

  fun markLoaded(workspace: CidrWorkspace) = setState(workspace, CidrWorkspaceState.Loaded)

  private fun setState(workspace: CidrWorkspace, state: CidrWorkspaceState) {
    order.addIfAbsent(workspace)
    states[workspace] = state
    project.messageBus.syncPublisher(CidrWorkspaceInstantaneousStateChangeListener.TOPIC).workspaceInstantaneousStateChanged()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CidrWorkspaceManager = project.service()
  }
}
