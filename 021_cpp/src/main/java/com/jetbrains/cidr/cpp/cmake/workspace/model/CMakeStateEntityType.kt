package com.jetbrains.cidr.cpp.cmake.workspace.model

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.intellij.platform.workspace.storage.impl.containers.toMutableWorkspaceList
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.cidr.cpp.cmake.workspace.model.impl.CMakeStateEntityImpl

/**
 * Type descriptor linking the entity interface to its implementation builder class, which
 * builder() instantiates.
 */
object CMakeStateEntityType : EntityType<CMakeStateEntity, CMakeStateEntityBuilder>() {
  override val entityClass: Class<CMakeStateEntity> get() = CMakeStateEntity::class.java
  override val entityImplBuilderClass: Class<*> get() = CMakeStateEntityImpl.Builder::class.java

  operator fun invoke(cmakeListDirectories: List<VirtualFileUrl>,
                      resourceFiles: List<VirtualFileUrl>,
                      entitySource: EntitySource,
                      init: (CMakeStateEntityBuilder.() -> Unit)? = null): CMakeStateEntityBuilder {
    // Lists are copied into workspace mutable lists, so later changes to the caller's lists do not
    // reach the builder.
    val builder = builder()
    builder.cmakeListDirectories = cmakeListDirectories.toMutableWorkspaceList()
    builder.resourceFiles = resourceFiles.toMutableWorkspaceList()
    builder.entitySource = entitySource
    // init runs last, so it can overwrite the fields set above; an init assigning resourceFiles
    // replaces the list passed in.
    init?.invoke(builder)
    return builder
  }
}
