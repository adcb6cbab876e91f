/*
 * At project startup, subscribes a workspace listener to CMake workspace events and a settings
 * listener to West settings changes. Both connections are tied to the plugin service's coroutine
 * scope, so they end when that scope is cancelled.
 */
package com.intellij.clion.west

import com.intellij.clion.west.settings.WestSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener

class WestProjectActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    val pluginScopeService = WestPluginScopeService.getInstanceAsync(project)
    project.messageBus.connect(pluginScopeService.coroutineScope)
      .subscribe(CMakeWorkspaceListener.TOPIC, WestWorkspaceListener(project))

    project.messageBus.connect(pluginScopeService.coroutineScope)
      .subscribe(WestSettings.Listener.TOPIC, WestSettingsListener(project, pluginScopeService.coroutineScope))
  }
}
