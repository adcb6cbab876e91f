package com.jetbrains.cidr.project.workspace

import com.intellij.util.messages.Topic

/** Told on the project's message bus when a workspace is loaded into the project, or shut down. */
interface CidrWorkspaceListener {
  fun initialized(workspace: CidrWorkspace) {}

  fun shutdown(workspace: CidrWorkspace) {}

  companion object {
    @JvmField
    val TOPIC: Topic<CidrWorkspaceListener> = Topic(CidrWorkspaceListener::class.java)
  }
}
