/*
 * Declares a project-level message-bus topic that delivers project-status update requests to
 * subscribers, optionally scoped to one file.
 */
package com.intellij.clion.projectStatus.listeners

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import kotlin.jvm.JvmField

interface ProjectStatusUpdateListener {
  companion object {
    @JvmField
    @Topic.ProjectLevel
    val TOPIC = Topic(ProjectStatusUpdateListener::class.java.simpleName, ProjectStatusUpdateListener::class.java)
  }

  /**
   * file is null when the request does not concern a specific file.
   */
  fun requestUpdate(file: VirtualFile?)
}
