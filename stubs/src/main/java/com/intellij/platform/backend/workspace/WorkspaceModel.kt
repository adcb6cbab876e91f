// Stand-in for the host platform: a project's workspace model, a snapshot of its entities (at first one module entity a
// module) that updates replace.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager

@Service(Service.Level.PROJECT)
class WorkspaceModel(project: Project) {
  private val urlManager = VirtualFileUrlManager()

  @Volatile
  var currentSnapshot: EntityStorage = MutableEntityStorage.create().also { storage ->
    ModuleManager.getInstance(project).modules.forEach { storage.addEntity(ModuleEntity(it.name, ModulesSource)) }
  }.let { MutableEntityStorage.from(it) }
    private set

  fun getVirtualFileUrlManager(): VirtualFileUrlManager = urlManager

  /** Changes a copy of the snapshot, which then becomes the snapshot. */
  @Synchronized
  fun updateProjectModel(description: String, updater: (MutableEntityStorage) -> Unit) {
    val builder = MutableEntityStorage.from(currentSnapshot)
    updater(builder)
    currentSnapshot = MutableEntityStorage.from(builder)
  }

  private object ModulesSource : EntitySource

  companion object {
    @JvmStatic
    fun getInstance(project: Project): WorkspaceModel = project.service()
  }
}
