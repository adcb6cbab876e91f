package com.jetbrains.cidr.cpp.cmake.workspace.index

import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndexContributor
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileKind
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetData
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetRegistrar
import com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntity

/** Marks a file set as a header or resource file of the CMake project. */
object CMakeResourceFileSourceData : WorkspaceFileSetData

/** The CMake state's header and resource files are content of the project, each a file set of its own. */
class CMakeResourceFileIndexContributor : WorkspaceFileIndexContributor<CMakeStateEntity> {
  override val entityClass: Class<CMakeStateEntity> get() = CMakeStateEntity::class.java

  override fun registerFileSets(entity: CMakeStateEntity, registrar: WorkspaceFileSetRegistrar, storage: EntityStorage) {
    entity.resourceFiles.forEach { registrar.registerFileSet(it, WorkspaceFileKind.CONTENT, entity, CMakeResourceFileSourceData) }
  }
}
