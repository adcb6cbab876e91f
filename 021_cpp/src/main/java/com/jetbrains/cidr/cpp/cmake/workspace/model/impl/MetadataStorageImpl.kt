/*
 * Registers the metadata that the workspace storage uses to describe CMakeStateEntity and two
 * entity source objects, and stores a numeric hash for each type name. initializeMetadata builds
 * one description per type inside separate run blocks and adds each one with addMetadata.
 * initializeMetadataHash then pairs every described class name, plus the EntitySource base type,
 * with its hash through addMetadataHash.
 */
package com.jetbrains.cidr.cpp.cmake.workspace.model.impl

import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.metadata.impl.MetadataStorageBase
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.metadata.model.ExtPropertyMetadata
import com.intellij.platform.workspace.storage.metadata.model.FinalClassMetadata
import com.intellij.platform.workspace.storage.metadata.model.OwnPropertyMetadata
import com.intellij.platform.workspace.storage.metadata.model.ValueTypeMetadata

object MetadataStorageImpl : MetadataStorageBase() {
  override fun initializeMetadata() {
    // Non-nullable List container shared by the two URL list properties of the entity.
    val primitiveTypeListNotNullable = ValueTypeMetadata.SimpleType.PrimitiveType("List", false)
    // CMakeStateEntitySource is described as an object type with a single virtualFileUrl property,
    // listed as implementing EntitySource.
    run {
      val p1 = FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl")
      val p2 = ValueTypeMetadata.SimpleType.CustomType(p1, true)
      val p3 = OwnPropertyMetadata("virtualFileUrl", p2, false, false, false, false)
      val p4 = FinalClassMetadata.ObjectMetadata("com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntitySource", listOf(p3), listOf("com.intellij.platform.workspace.storage.EntitySource"))
      addMetadata(p4)
    }
    // CMakeExcludeEntitySource has the same shape as CMakeStateEntitySource, and the two differ
    // only in class name.
    run {
      val p1 = FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl")
      val p2 = ValueTypeMetadata.SimpleType.CustomType(p1, true)
      val p3 = OwnPropertyMetadata("virtualFileUrl", p2, false, false, false, false)
      val p4 = FinalClassMetadata.ObjectMetadata("com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeExcludeEntitySource", listOf(p3), listOf("com.intellij.platform.workspace.storage.EntitySource"))
      addMetadata(p4)
    }
    // The entity description lists entitySource, module, cmakeListDirectories and resourceFiles,
    // the same four properties exposed by CMakeStateEntityImpl, with WorkspaceEntity as supertype.
    run {
      val p1 = listOf("com.intellij.platform.workspace.storage.WorkspaceEntity")
      val p2 = OwnPropertyMetadata("entitySource", FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource").let {
        ValueTypeMetadata.SimpleType.CustomType(it, false)
      }, false, false, false, false)
      // Declares module as a one-to-one reference to ModuleEntity, matching the ONE_TO_ONE type of
      // MODULE_CONNECTION_ID.
      val p3 = OwnPropertyMetadata("module", ConnectionId.ConnectionType.ONE_TO_ONE.let {
        ValueTypeMetadata.EntityReference("com.intellij.platform.workspace.jps.entities.ModuleEntity", false, it, false)
      }, false, false, false, false)
      val p4 = OwnPropertyMetadata("cmakeListDirectories", ValueTypeMetadata.ParameterizedType(primitiveTypeListNotNullable, listOf(FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl").let {
        ValueTypeMetadata.SimpleType.CustomType(it, false)
      })), false, false, false, false)
      val p5 = OwnPropertyMetadata("resourceFiles", ValueTypeMetadata.ParameterizedType(primitiveTypeListNotNullable, listOf(FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl").let {
        ValueTypeMetadata.SimpleType.CustomType(it, false)
      })), false, false, false, false)
      val p6 = listOf(p2, p3, p4, p5)
      // Describes the reverse direction of the same connection: a reference to CMakeStateEntity
      // that is exposed on ModuleEntity as the extension property cmakeState.
      val p7 = ConnectionId.ConnectionType.ONE_TO_ONE.let {
        ValueTypeMetadata.EntityReference("com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntity", true, it, true)
      }
      val p8 = listOf(ExtPropertyMetadata("cmakeState", p7, false, false, false, "com.intellij.platform.workspace.jps.entities.ModuleEntity"))
      // Ties the class name, own properties, supertypes and extension property to
      // CMakeStateEntityData, the data class that backs CMakeStateEntityImpl.
      val p9 = EntityMetadata("com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntity", p6, p1, p8, "com.jetbrains.cidr.cpp.cmake.workspace.model.impl.CMakeStateEntityData", false)
      addMetadata(p9)
    }
  }

  /**
   * Adds one hash for each of the four type names, covering the three described types and their
   * EntitySource base.
   */
  override fun initializeMetadataHash() {
    addMetadataHash("com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntity", 409668644)
    addMetadataHash("com.intellij.platform.workspace.storage.EntitySource", 1777374247)
    addMetadataHash("com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeExcludeEntitySource", 832776634)
    addMetadataHash("com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntitySource", -1855082653)
  }
}
