/*
 * Declares the workspace-model entity that keeps CMake data for one module: two lists of file
 * URLs, one of directories and one of resource files. The entity is stored as a child of its
 * ModuleEntity, which reaches it through the cmakeState extension.
 */
package com.jetbrains.cidr.cpp.cmake.workspace.model

import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.annotations.Parent
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

import org.jetbrains.annotations.ApiStatus

/**
 * Resolved entity to store supplement data from CMake presence.
 */
@ApiStatus.Internal
interface CMakeStateEntity : WorkspaceEntity {
  /**
   * Owning module. The entity is attached beneath this parent rather than standing alone in
   * storage.
   */
  @Parent
  val module : ModuleEntity

  val cmakeListDirectories : List<VirtualFileUrl>
  val resourceFiles : List<VirtualFileUrl>
}
