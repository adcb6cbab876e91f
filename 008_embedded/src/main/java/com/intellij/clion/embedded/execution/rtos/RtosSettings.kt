package com.intellij.clion.embedded.execution.rtos

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The project's RTOS settings, kept in the workspace. */
@Service(Service.Level.PROJECT)
@State(name = "RtosSettings", storages = [Storage("embedded.xml")])
class RtosSettings : SimplePersistentStateComponent<RtosOptions>(RtosOptions()) {
  companion object {
    @JvmStatic
    fun getState(project: Project): RtosOptions = project.service<RtosSettings>().state
  }
}
