// Stand-in for the host platform's installer of the course plugin.
package com.intellij.openapi.wm.impl.welcomeScreen.learnIde.jbAcademy

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser

/** Installs the course plugin through the plugin installer (which, in the stand-in, has no repository). */
object InstallJBAcademyTask {
  @JvmField
  val JB_ACADEMY_PLUGIN_ID: PluginId = PluginId.getId("course.plugin")

  suspend fun install() {
    PluginsAdvertiser.installAndEnable(ProjectManager.getInstance().defaultProject, setOf(JB_ACADEMY_PLUGIN_ID), false) {}
  }
}
