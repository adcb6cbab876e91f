@file:JvmName("CMakeStateEntityUpdates")

package com.jetbrains.cidr.cpp.cmake.workspace.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.entities.ModuleEntityBuilder
import com.intellij.workspaceModel.ide.legacyBridge.ModuleBridge
import com.jetbrains.cidr.cpp.cmake.model.CMakeModel
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

/**
 * After a reload the CMake module's state entity holds the folders of the CMakeLists files the reload read and the
 * project's header and resource files; it replaces the one before.
 */
fun updateCMakeStateEntity(project: Project, model: CMakeModel) {
  val moduleId = (CMakeWorkspace.getInstance(project).module as? ModuleBridge)?.moduleEntityId ?: return
  val workspaceModel = WorkspaceModel.getInstance(project)
  val urls = workspaceModel.getVirtualFileUrlManager()
  val cmakeListDirectories = model.cMakeDependencyFiles.filter { it.name == "CMakeLists.txt" }
    .map { urls.getOrCreateFromUrl(VfsUtilCore.pathToUrl(it.parent)) }.distinct()
  val resourceFiles = model.headerAndResourceFiles.map { urls.getOrCreateFromUrl(VfsUtilCore.pathToUrl(it.path)) }
  workspaceModel.updateProjectModel("CMake state") { storage ->
    val module = storage.resolve(moduleId) ?: return@updateProjectModel
    storage.modifyEntity(ModuleEntityBuilder::class.java, module) {
      cmakeState = CMakeStateEntity(cmakeListDirectories, resourceFiles, CMakeStateEntitySource)
    }
  }
}
