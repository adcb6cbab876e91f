/*
 * Provides read access to the CMake state entity. The module extension reads the child entity
 * directly. The storage lookup finds the module that CMakeWorkspace reports for a project,
 * resolves it in the storage, and returns its child, or null wherever a step comes up empty.
 */
@file:JvmName("CMakeStateEntityKt")

package com.jetbrains.cidr.cpp.cmake.workspace.model

import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.workspaceModel.ide.legacyBridge.ModuleBridge
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

/**
 * Null when no CMakeStateEntity is attached to this module.
 */
val ModuleEntity.cmakeState: CMakeStateEntity? by WorkspaceEntity.extension()

fun EntityStorage.getCMakeStateEntity(project: Project): CMakeStateEntity? {
  // Cheap early exit: if the storage holds no CMakeStateEntity at all, the module is never looked
  // up.
  if (!entities(CMakeStateEntity::class.java).any()) return null
  val cidrCMakeModule = CMakeWorkspace.getInstance(project).module
  // Only a ModuleBridge carries a moduleEntityId. Any other module implementation yields null
  // here.
  val moduleId = cidrCMakeModule.let { it as? ModuleBridge }?.moduleEntityId ?: return null

  return resolve(moduleId)?.cmakeState
}
