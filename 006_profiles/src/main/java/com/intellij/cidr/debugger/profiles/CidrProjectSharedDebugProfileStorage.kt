/*
 * A project service that persists debug profiles in debug-profiles.xml, the counterpart to the
 * workspace-file storage. Its state starts from a fresh CidrDebugProfilesState().
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@State(name = "Debug Profiles", storages = [Storage("debug-profiles.xml")])
internal class CidrProjectSharedDebugProfileStorage : SimplePersistentStateComponent<CidrDebugProfilesState>(CidrDebugProfilesState()) {
  companion object {
    /**
     * It is looked up through project.service(), giving one instance per project.
     */
    @JvmStatic fun getInstance(project: Project): CidrProjectSharedDebugProfileStorage = project.service()
  }
}
