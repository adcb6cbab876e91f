/*
 * A project service that persists debug profiles in the workspace file, apart from the
 * debug-profiles.xml storage. Its state starts from a fresh CidrDebugProfilesState().
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@State(name = "Non-shared Debug Profiles", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
internal class CidrProjectDebugProfileStorage : SimplePersistentStateComponent<CidrDebugProfilesState>(CidrDebugProfilesState()) {
  companion object {
    /**
     * It is resolved through project.service(), so each project gets a single instance.
     */
    @JvmStatic fun getInstance(project: Project): CidrProjectDebugProfileStorage = project.service()
  }
}
