/*
 * Clears database colors for its own project when that project starts closing before save,
 * ignoring other projects' events.
 */
package com.intellij.database.view

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerListener

class DatabaseColorManagerLocalClosure(private val project: Project) : ProjectManagerListener {
  override fun projectClosingBeforeSave(eventProject: Project) {
    if (this.project == eventProject) {
      DatabaseColorManager.cleanupColors(project)
    }
  }
}
