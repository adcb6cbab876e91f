// Stand-in for the host platform.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

/** Runs once after a project opens. */
interface ProjectActivity {
  suspend fun execute(project: Project)
}
