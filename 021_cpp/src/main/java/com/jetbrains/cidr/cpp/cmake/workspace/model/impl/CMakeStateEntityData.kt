/*
 * Holds the stored values of a CMake state entity in the workspace model: two lists of file URLs
 * and an entity source, under a required parent module. createEntity turns this data into a
 * read-only entity bound to a snapshot. wrapAsModifiable gives a builder tied to a mutable
 * storage, and createDetachedEntity builds a fresh builder from the same values. clone copies both
 * lists so the copy can change independently, and equality and hashing compare content, both with
 * and without the entity source.
 */
package com.jetbrains.cidr.cpp.cmake.workspace.model.impl

import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleEntityBuilder
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData
import com.intellij.platform.workspace.storage.impl.containers.toMutableWorkspaceList
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentationApi
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntity

class CMakeStateEntityData : WorkspaceEntityData<CMakeStateEntity>() {
    /**
     * Reading either lateinit list before it is set throws, so callers can check first with the
     * isInitialized helpers.
     */
    lateinit var cmakeListDirectories: List<VirtualFileUrl>

    lateinit var resourceFiles: List<VirtualFileUrl>

    internal fun isCmakeListDirectoriesInitialized(): Boolean = ::cmakeListDirectories.isInitialized
    internal fun isResourceFilesInitialized(): Boolean = ::resourceFiles.isInitialized

    override fun wrapAsModifiable(diff: MutableEntityStorage): com.intellij.platform.workspace.storage.WorkspaceEntity.Builder<CMakeStateEntity> {
        // The builder starts with no data of its own; the storage diff and a new id from this data
        // route its edits to the stored record.
        val modifiable = CMakeStateEntityImpl.Builder(null)
        modifiable.diff = diff
        modifiable.id = createEntityId()
        return modifiable
    }

    @OptIn(EntityStorageInstrumentationApi::class)
    override fun createEntity(snapshot: EntityStorageInstrumentation): CMakeStateEntity {
        val entityId = createEntityId()
        // The created entity keeps this snapshot and the same id, so its property reads come from
        // that snapshot.
        return snapshot.initializeEntity(entityId) {
            val entity = CMakeStateEntityImpl(this)
            entity.snapshot = snapshot
            entity.id = entityId
            entity
        }
    }

    override fun getMetadata(): EntityMetadata {
        // The lookup uses the entity interface's qualified name, and the cast throws if it returns
        // anything else.
        return MetadataStorageImpl.getMetadataByTypeFqn("com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntity") as EntityMetadata
    }

    override fun clone(): CMakeStateEntityData {
        val clonedEntity = super.clone()
        clonedEntity as CMakeStateEntityData
        // Each list is replaced by a fresh mutable workspace list so the clone never shares list
        // instances with this data.
        clonedEntity.cmakeListDirectories = clonedEntity.cmakeListDirectories.toMutableWorkspaceList()
        clonedEntity.resourceFiles = clonedEntity.resourceFiles.toMutableWorkspaceList()
        return clonedEntity
    }

    override fun getEntityInterface(): Class<out WorkspaceEntity> = CMakeStateEntity::class.java

    override fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*> {
        return CMakeStateEntity(
            cmakeListDirectories,
            resourceFiles,
            entitySource
        ) {
            // Attach to the single module builder among the parents, if there is one
            val builder = parents.filterIsInstance<ModuleEntityBuilder>().singleOrNull()
            // With zero modules, or with more than one, singleOrNull gives null and module stays
            // unset.
            if (builder != null) {
                module = builder
            }
        }
    }

    override fun getRequiredParents(): List<Class<out WorkspaceEntity>> {
        val res = mutableListOf<Class<out WorkspaceEntity>>()
        // ModuleEntity is the only required parent.
        res.add(ModuleEntity::class.java)
        return res
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Comparing classes exactly means a subclass instance is never equal.
        if (this::class != other::class) return false
        other as CMakeStateEntityData
        
        if (this.entitySource != other.entitySource) return false
        if (this.cmakeListDirectories != other.cmakeListDirectories) return false
        if (this.resourceFiles != other.resourceFiles) return false
        return true
    }

    override fun equalsIgnoringEntitySource(other: Any?): Boolean {
        if (other == null) return false
        if (this::class != other::class) return false
        other as CMakeStateEntityData
        
        if (this.cmakeListDirectories != other.cmakeListDirectories) return false
        if (this.resourceFiles != other.resourceFiles) return false
        return true
    }

    override fun hashCode(): Int {
        // If the three hashes were 1, 2 and 3, the result would be 31 * (31 * 1 + 2) + 3 = 1026.
        var result = entitySource.hashCode()
        result = 31 * result + cmakeListDirectories.hashCode()
        result = 31 * result + resourceFiles.hashCode()
        return result
    }

    override fun hashCodeIgnoringEntitySource(): Int {
        // The class hash stands in for the entity source, so data differing only in source hashes
        // alike, matching equalsIgnoringEntitySource.
        var result = javaClass.hashCode()
        result = 31 * result + cmakeListDirectories.hashCode()
        result = 31 * result + resourceFiles.hashCode()
        return result
    }
}
