/*
 * Publishes an update request on the project's message bus topic; the file defaults to null when
 * no particular file applies.
 */
package com.intellij.clion.projectStatus.listeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

fun Project.requestProjectStatusUpdate(file: VirtualFile? = null) {
  messageBus.syncPublisher(ProjectStatusUpdateListener.TOPIC).requestUpdate(file)
}
