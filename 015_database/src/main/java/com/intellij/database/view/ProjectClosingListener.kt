/*
 * Clears database colors for its own project just before that project is saved on closing, and
 * ignores other projects.
 */
package com.intellij.database.view

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerListener

internal class ProjectClosingListener(val project: Project): ProjectManagerListener {
  override fun projectClosingBeforeSave(eventProject: Project) {
    if(project == eventProject) {
      DatabaseColorManager.cleanupColors(project)
    }
  }
}
