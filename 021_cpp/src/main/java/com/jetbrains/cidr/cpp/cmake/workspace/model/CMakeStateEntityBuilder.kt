/*
 * Mutable counterpart of CMakeStateEntity. Code fills it in when creating the entity through
 * CMakeStateEntityType or the createCMakeStateEntity factory, and receives it as the receiver of
 * the lambda passed to modifyCMakeStateEntity. Each read-only property of the entity appears here
 * as a writable var.
 */
package com.jetbrains.cidr.cpp.cmake.workspace.model

import com.intellij.platform.workspace.jps.entities.ModuleEntityBuilder
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

import org.jetbrains.annotations.ApiStatus

/**
 * Tags which version of the generated storage API this builder interface targets.
 */
@GeneratedCodeApiVersion(3)
@ApiStatus.Internal
interface CMakeStateEntityBuilder : WorkspaceEntity.Builder<CMakeStateEntity> {
  override var entitySource: EntitySource
  var module: ModuleEntityBuilder
  var cmakeListDirectories: MutableList<VirtualFileUrl>
  var resourceFiles: MutableList<VirtualFileUrl>
}
