package com.jetbrains.cidr.project.treeStructure

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.workspace.storage.WorkspaceEntity

/** Gives the folders outside the project's folder that an entity of the workspace model makes part of the project. */
interface CidrExternalSourcesNodesProvider<E : WorkspaceEntity> {
  val entityClass: Class<E>

  fun getExternalDirs(entity: E, project: Project): Collection<VirtualFile>

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName.create<CidrExternalSourcesNodesProvider<*>>("cidr.project.externalSourcesNodesProvider")
  }
}
