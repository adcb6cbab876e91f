package com.jetbrains.cidr

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version

/** The version of the application that first set the project up, kept in the project's workspace file. */
@Service(Service.Level.PROJECT)
@State(name = "CidrProjectApplicationVersion", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class CidrProjectApplicationVersion : SimplePersistentStateComponent<CidrProjectApplicationVersion.VersionState>(VersionState()) {
  class VersionState : BaseState() {
    var version by string()
  }

  /** Records the running application's version, unless the project already has one. */
  fun initializeApplicationInfo() {
    if (state.version == null) state.version = ApplicationInfo.getInstance().shortVersion
  }

  /** Whether the project was set up by this version or a later one; a project with no version recorded predates them all. */
  fun isProjectCreatedAfterVersion(version: Version): Boolean =
    state.version?.let { Version.parseVersion(it) }?.let { it >= version } ?: false

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CidrProjectApplicationVersion = project.service()

    suspend fun getInstanceAsync(project: Project): CidrProjectApplicationVersion =
      (project as ComponentManagerEx).getServiceAsync(CidrProjectApplicationVersion::class.java)
  }
}
