/*
 * Runs the debug profile conversion at most once per application and once per project, using a
 * boolean flag under KEY in the matching PropertiesComponent. The flag is set before converting,
 * so a conversion that throws is not retried. reset clears the application flag and the flag of
 * one project.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project

internal object CidrDebugProfileConversion {
  const val KEY = "CidrDebugProfileConversion"

  suspend fun runOnceForApp() {
    val ps = ApplicationManager.getApplication().serviceAsync<PropertiesComponent>()
    // updateValue returns false when the stored flag was already true, so every call after the
    // first returns here.
    if (!ps.updateValue(KEY, true)) {
      LOG.debug("Application-level debug profile conversion already performed")
      return
    }

    CidrDebugProfileApplicationConverter.runConversion()
  }

  suspend fun runOnceForProject(project: Project) {
    try {
      val ps = project.serviceAsync<PropertiesComponent>()
      if (!ps.updateValue(KEY, true)) {
        LOG.debug("Project-level debug profile conversion already performed in project ${project.name}")
        return
      }

      CidrDebugProfileProjectConverter.runConversion(project)
      CidrCurrentDebugProfileSuggester.initCurrentDebugProfile(project)
    } finally {
      // This runs in finally so awaitFinished callers resume even after an early return or an
      // exception.
      CidrDebugProfileInitService.getInstance(project).markFinished()
    }
  }

  suspend fun reset(project: Project) {
    LOG.debug("Reset debug profile conversion flag for application wide settings and project " + project.name + ". Other projects are unchanged.")
    ApplicationManager.getApplication().serviceAsync<PropertiesComponent>().updateValue(KEY, false)
    project.serviceAsync<PropertiesComponent>().updateValue(KEY, false)
  }
}
