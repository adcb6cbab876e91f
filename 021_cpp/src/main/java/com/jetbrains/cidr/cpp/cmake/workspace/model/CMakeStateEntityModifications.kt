/*
 * Write-side helpers: editing an existing entity, attaching a builder under a module builder, and
 * a Java-visible factory that delegates to CMakeStateEntityType.
 */
@file:JvmName("CMakeStateEntityModifications")

package com.jetbrains.cidr.cpp.cmake.workspace.model

import com.intellij.platform.workspace.jps.entities.ModuleEntityBuilder
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

import org.jetbrains.annotations.ApiStatus

/**
 * Runs the modification on a CMakeStateEntityBuilder for the given entity, inside this mutable
 * storage.
 */
@ApiStatus.Internal
fun MutableEntityStorage.modifyCMakeStateEntity(entity: CMakeStateEntity, modification: CMakeStateEntityBuilder.() -> Unit) = modifyEntity(
  CMakeStateEntityBuilder::class.java, entity, modification)

/**
 * Assigning a builder here attaches it as the module's child; reading it gives the current child
 * builder or null.
 */
var ModuleEntityBuilder.cmakeState: CMakeStateEntityBuilder? by WorkspaceEntity.extensionBuilder(
  CMakeStateEntity::class.java)

@ApiStatus.Internal
@JvmOverloads
@JvmName("createCMakeStateEntity")
fun CMakeStateEntity(cmakeListDirectories: List<VirtualFileUrl>, resourceFiles: List<VirtualFileUrl>, entitySource: EntitySource, init: (CMakeStateEntityBuilder.() -> Unit)? = null): CMakeStateEntityBuilder {
  return CMakeStateEntityType(cmakeListDirectories, resourceFiles, entitySource, init)
}
