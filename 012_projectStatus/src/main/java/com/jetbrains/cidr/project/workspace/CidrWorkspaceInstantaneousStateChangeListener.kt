package com.jetbrains.cidr.project.workspace

import com.intellij.util.messages.Topic

/**
 * Told at once whenever a workspace of the project is registered or changes state.
 */
interface CidrWorkspaceInstantaneousStateChangeListener {
  fun workspaceInstantaneousStateChanged()

  companion object {
    @JvmField
    @Topic.ProjectLevel
    val TOPIC = Topic(CidrWorkspaceInstantaneousStateChangeListener::class.java.simpleName,
                      CidrWorkspaceInstantaneousStateChangeListener::class.java)
  }
}
