// Stand-in for the host platform: the workspace model's storage, a snapshot to read and a builder to change.
package com.intellij.platform.workspace.storage

import com.intellij.platform.workspace.storage.impl.ModifiableWorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData
import com.intellij.platform.workspace.storage.instrumentation.MutableEntityStorageInstrumentation

interface EntityStorage {
  fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E>

  fun <E : WorkspaceEntity> resolve(id: SymbolicEntityId<E>): E?
}

interface MutableEntityStorage : EntityStorage {
  fun <T : WorkspaceEntity> addEntity(entity: WorkspaceEntity.Builder<T>): T

  fun <T : WorkspaceEntity, M : WorkspaceEntity.Builder<T>> modifyEntity(clazz: Class<M>, entity: T, updater: M.() -> Unit): T

  fun removeEntity(entity: WorkspaceEntity): Boolean

  companion object {
    /** A builder over a copy of the snapshot. */
    @JvmStatic
    fun from(storage: EntityStorage): MutableEntityStorage = (storage as EntityStorageImpl).copy()

    @JvmStatic
    fun create(): MutableEntityStorage = EntityStorageImpl()
  }
}

/**
 * The entities' data by id and the links from each child to its parent. A snapshot is a copy that nothing changes; a builder
 * changes its own copy.
 */
class EntityStorageImpl internal constructor(
  private val data: MutableMap<EntityId, WorkspaceEntityData<*>> = LinkedHashMap(),
  private val parents: MutableMap<Pair<ConnectionId, EntityId>, EntityId> = LinkedHashMap(),
) : MutableEntityStorage, MutableEntityStorageInstrumentation {
  private var nextIndex = (data.keys.maxOfOrNull { it.index } ?: -1) + 1
  private val entities = HashMap<EntityId, WorkspaceEntity>()

  fun copy(): EntityStorageImpl = EntityStorageImpl(data.mapValuesTo(LinkedHashMap()) { it.value.clone() }, LinkedHashMap(parents))

  fun entityData(id: EntityId): WorkspaceEntityData<*> = data[id] ?: error("No entity $id")

  fun contains(id: EntityId): Boolean = id in data

  fun entity(id: EntityId): WorkspaceEntity = entityData(id).createEntity(this)

  fun builderOf(id: EntityId): WorkspaceEntity.Builder<*> = entityData(id).wrapAsModifiable(this)

  /** Keeps the data as a new entity and gives it its id. */
  fun addData(entityData: WorkspaceEntityData<*>): EntityId {
    entityData.id = nextIndex++
    data[entityData.createEntityId()] = entityData
    return entityData.createEntityId()
  }

  fun childOf(parent: EntityId, childClass: Class<*>): WorkspaceEntity? =
    parents.entries.firstOrNull { it.value == parent && it.key.first.childClass == childClass && it.key.second in data }?.let { entity(it.key.second) }

  override fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> =
    data.values.filter { entityClass.isAssignableFrom(it.getEntityInterface()) }.asSequence().map { entityClass.cast(it.createEntity(this)) }

  override fun <E : WorkspaceEntity> resolve(id: SymbolicEntityId<E>): E? =
    data.values.asSequence().map { it.createEntity(this) }.firstOrNull { it is WorkspaceEntityWithSymbolicId && it.symbolicId == id }
      ?.let { @Suppress("UNCHECKED_CAST") (it as E) }

  override fun <T : WorkspaceEntity> addEntity(entity: WorkspaceEntity.Builder<T>): T {
    val builder = entity as ModifiableWorkspaceEntityBase<*, *>
    builder.applyToBuilder(this)
    @Suppress("UNCHECKED_CAST")
    return entity(builder.id) as T
  }

  override fun <T : WorkspaceEntity, M : WorkspaceEntity.Builder<T>> modifyEntity(clazz: Class<M>, entity: T, updater: M.() -> Unit): T {
    val id = (entity as com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase).id
    val builder = clazz.cast(builderOf(id))
    val modifiable = (builder as ModifiableWorkspaceEntityBase<*, *>).modifiable
    modifiable.set(true)
    try {
      builder.updater()
    }
    finally {
      modifiable.set(false)
      builder.afterModification()
    }
    entities.remove(id)
    @Suppress("UNCHECKED_CAST")
    return entity(id) as T
  }

  /** Removes the entity with its children. */
  override fun removeEntity(entity: WorkspaceEntity): Boolean {
    val id = (entity as com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase).id
    if (data.remove(id) == null) return false
    entities.remove(id)
    parents.keys.removeIf { it.second == id }
    parents.entries.filter { it.value == id }.forEach { child -> data[child.key.second]?.let { removeEntity(it.createEntity(this)) } }
    return true
  }

  override fun <E : WorkspaceEntity> initializeEntity(entityId: EntityId, newInstance: () -> E): E {
    @Suppress("UNCHECKED_CAST")
    return entities.getOrPut(entityId, newInstance) as E
  }

  override fun getParent(connectionId: ConnectionId, child: WorkspaceEntity): WorkspaceEntity? =
    parents[connectionId to (child as com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase).id]?.let { entity(it) }

  override fun getParentBuilder(connectionId: ConnectionId, child: WorkspaceEntity.Builder<*>): WorkspaceEntity.Builder<*>? =
    parents[connectionId to (child as ModifiableWorkspaceEntityBase<*, *>).id]?.let { builderOf(it) }

  override fun addChild(connectionId: ConnectionId, parent: WorkspaceEntity.Builder<*>?, child: WorkspaceEntity.Builder<*>) {
    val childId = (child as ModifiableWorkspaceEntityBase<*, *>).id
    if (parent == null) parents.remove(connectionId to childId)
    else parents[connectionId to childId] = (parent as ModifiableWorkspaceEntityBase<*, *>).id
  }
}

/** An entity that a symbolic id finds. */
interface WorkspaceEntityWithSymbolicId : WorkspaceEntity {
  val symbolicId: SymbolicEntityId<out WorkspaceEntityWithSymbolicId>
}
