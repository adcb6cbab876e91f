// Stand-in for the host platform: the generated code's bases of the workspace model's entities, their data and builders.
package com.intellij.platform.workspace.storage.impl

import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.EntityId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.EntityStorageImpl
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/** What a storage keeps of an entity: its fields; the entity objects read them. */
abstract class WorkspaceEntityData<E : WorkspaceEntity> : Cloneable {
  lateinit var entitySource: EntitySource
  var id: Int = -1

  fun isEntitySourceInitialized(): Boolean = ::entitySource.isInitialized

  fun createEntityId(): EntityId = EntityId(id)

  abstract fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<E>

  abstract fun createEntity(snapshot: EntityStorageInstrumentation): E

  abstract fun getMetadata(): EntityMetadata

  abstract fun getEntityInterface(): Class<out WorkspaceEntity>

  abstract fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*>

  open fun getRequiredParents(): List<Class<out WorkspaceEntity>> = emptyList()

  abstract fun equalsIgnoringEntitySource(other: Any?): Boolean

  abstract fun hashCodeIgnoringEntitySource(): Int

  @Suppress("UNCHECKED_CAST")
  public override fun clone(): WorkspaceEntityData<E> = super.clone() as WorkspaceEntityData<E>
}

/** An entity of a snapshot: its data, the snapshot and its id there. */
abstract class WorkspaceEntityBase(private val data: WorkspaceEntityData<*>) : WorkspaceEntity {
  lateinit var snapshot: EntityStorage
  lateinit var id: EntityId

  /** A field is read (the host tracks reads; here nothing does). */
  protected fun readField(fieldName: String) {}

  abstract fun connectionIdList(): List<ConnectionId>

  override fun equals(other: Any?): Boolean = other is WorkspaceEntityBase && other.id == id && other.snapshot === snapshot

  override fun hashCode(): Int = id.hashCode()
}

/** One end of a link held by a builder that is in no storage yet: to a child (true) or to the parent. */
data class EntityLink(val isThisFieldChild: Boolean, val connectionId: ConnectionId)

/**
 * A builder: the data of a new entity (until it is added to a storage), or the stored data of an entity being changed
 * in a storage builder (diff).
 */
abstract class ModifiableWorkspaceEntityBase<T : WorkspaceEntity, E : WorkspaceEntityData<T>>(result: E?) : WorkspaceEntityBase(result ?: DETACHED),
                                                                                                         WorkspaceEntity.Builder<T> {
  var diff: MutableEntityStorage? = null
  var currentEntityData: E? = result
  val entityLinks: MutableMap<EntityLink, Any?> = HashMap()
  val changedProperty: MutableSet<String> = LinkedHashSet()
  /** Whether the builder is inside its storage's modification. */
  val modifiable: ThreadLocal<Boolean> = ThreadLocal.withInitial { false }

  abstract fun applyToBuilder(builder: MutableEntityStorage)

  abstract fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?)

  open fun afterModification() {}

  abstract fun getEntityClass(): Class<T>

  @Suppress("UNCHECKED_CAST")
  fun getEntityData(forWrite: Boolean = false): E = currentEntityData ?: (diff as EntityStorageImpl).entityData(id) as E

  fun existsInBuilder(builder: MutableEntityStorage): Boolean = diff === builder && (builder as EntityStorageImpl).contains(id)

  /** Adds the builder's data to its storage as a new entity. */
  protected fun addToBuilder() {
    id = (diff as EntityStorageImpl).addData(getEntityData())
  }

  /** The host indexes an entity's file URLs for finding entities by file; nothing here looks them up. */
  protected fun index(entity: WorkspaceEntity, propertyName: String, value: Collection<VirtualFileUrl>?) {
  }

  /** The parents and children linked to the builder before it was added go to the storage with it. */
  protected fun processLinkedEntities(builder: MutableEntityStorage) {
    val storage = builder as EntityStorageImpl
    for ((link, other) in entityLinks.toList()) {
      val linked = other as? ModifiableWorkspaceEntityBase<*, *> ?: continue
      if (linked.diff == null) {
        linked.entityLinks.remove(EntityLink(!link.isThisFieldChild, link.connectionId))
        storage.addEntity(linked)
      }
      if (link.isThisFieldChild) storage.addChild(link.connectionId, this, linked) else storage.addChild(link.connectionId, linked, this)
    }
    entityLinks.clear()
  }

  protected fun checkModificationAllowed() {
    if (diff != null && !modifiable.get()) error("Modifications are allowed inside the storage's modifyEntity only")
  }

  /** The entity's parents are these (its links of their classes). */
  protected fun updateChildToParentReferences(parents: Set<WorkspaceEntity>?) {
    for (parent in parents.orEmpty()) {
      val connection = connectionIdList().firstOrNull { it.childClass == getEntityClass() && it.parentClass.isInstance(parent) } ?: continue
      entityLinks[EntityLink(false, connection)] = parent
    }
  }

  private object DETACHED : WorkspaceEntityData<WorkspaceEntity>() {
    override fun wrapAsModifiable(diff: MutableEntityStorage) = error("detached")
    override fun createEntity(snapshot: EntityStorageInstrumentation) = error("detached")
    override fun getMetadata() = error("detached")
    override fun getEntityInterface() = WorkspaceEntity::class.java
    override fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>) = error("detached")
    override fun equalsIgnoringEntitySource(other: Any?) = other === this
    override fun hashCodeIgnoringEntitySource() = 0
  }
}
