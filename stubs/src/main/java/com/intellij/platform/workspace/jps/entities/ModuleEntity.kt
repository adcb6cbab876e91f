// Stand-in for the host platform: a module as an entity of the workspace model (its name only).
package com.intellij.platform.workspace.jps.entities

import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.SymbolicEntityId
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.WorkspaceEntityWithSymbolicId
import com.intellij.platform.workspace.storage.impl.ModifiableWorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata

interface ModuleEntity : WorkspaceEntityWithSymbolicId {
  val name: String
  override val symbolicId: ModuleId get() = ModuleId(name)
}

interface ModuleEntityBuilder : WorkspaceEntity.Builder<ModuleEntity> {
  var name: String
}

data class ModuleId(val name: String) : SymbolicEntityId<ModuleEntity> {
  override val presentableName: String get() = name
}

/** A new module entity. */
fun ModuleEntity(name: String, entitySource: EntitySource): ModuleEntityBuilder =
  ModuleEntityImpl.Builder(ModuleEntityData()).also {
    it.name = name
    it.entitySource = entitySource
  }

class ModuleEntityData : WorkspaceEntityData<ModuleEntity>() {
  lateinit var name: String

  override fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<ModuleEntity> =
    ModuleEntityImpl.Builder(null).also {
      it.diff = diff
      it.id = createEntityId()
    }

  override fun createEntity(snapshot: EntityStorageInstrumentation): ModuleEntity {
    val entityId = createEntityId()
    return snapshot.initializeEntity(entityId) {
      ModuleEntityImpl(this).also {
        it.snapshot = snapshot
        it.id = entityId
      }
    }
  }

  override fun getMetadata(): EntityMetadata =
    EntityMetadata(ModuleEntity::class.java.name, emptyList(), listOf(WorkspaceEntity::class.java.name), emptyList(), javaClass.name, false)

  override fun getEntityInterface(): Class<out WorkspaceEntity> = ModuleEntity::class.java

  override fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*> = ModuleEntity(name, entitySource)

  override fun equalsIgnoringEntitySource(other: Any?): Boolean = other is ModuleEntityData && other.name == name

  override fun hashCodeIgnoringEntitySource(): Int = name.hashCode()
}

class ModuleEntityImpl(private val dataSource: ModuleEntityData) : WorkspaceEntityBase(dataSource), ModuleEntity {
  override val name: String get() = dataSource.name
  override val entitySource: EntitySource get() = dataSource.entitySource

  override fun connectionIdList(): List<ConnectionId> = emptyList()

  class Builder(result: ModuleEntityData?) : ModifiableWorkspaceEntityBase<ModuleEntity, ModuleEntityData>(result), ModuleEntityBuilder {
    override fun applyToBuilder(builder: MutableEntityStorage) {
      diff = builder
      addToBuilder()
      currentEntityData = null
      processLinkedEntities(builder)
    }

    override fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?) {
      dataSource as ModuleEntity
      entitySource = dataSource.entitySource
      name = dataSource.name
    }

    override fun connectionIdList(): List<ConnectionId> = emptyList()

    override fun getEntityClass(): Class<ModuleEntity> = ModuleEntity::class.java

    override var entitySource: EntitySource
      get() = getEntityData().entitySource
      set(value) {
        checkModificationAllowed()
        getEntityData(true).entitySource = value
        changedProperty.add("entitySource")
      }

    override var name: String
      get() = getEntityData().name
      set(value) {
        checkModificationAllowed()
        getEntityData(true).name = value
        changedProperty.add("name")
      }
  }
}
