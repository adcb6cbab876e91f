package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

/**
 * Initializes data for debug profiles, once for application and once for every project.
 */
internal class CidrDebugProfileConversionActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    // When profiles are disabled nothing runs, so markFinished is never called for this project.
    if (!CidrDebugProfileManager.getInstance().isEnabled()) {
      return
    }

    // The application conversion comes first so that project conversion runs after
    // application-wide profiles exist.
    CidrDebugProfileConversion.runOnceForApp()
    CidrDebugProfileConversion.runOnceForProject(project)
  }
}
