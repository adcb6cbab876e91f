// Stand-in for the host platform: the workspace model's entities (a project's modules and what plugins attach to them).
package com.intellij.platform.workspace.storage

import com.intellij.platform.workspace.storage.impl.EntityLink
import com.intellij.platform.workspace.storage.impl.ModifiableWorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.typeOf

/** Where an entity comes from; entities of one source are replaced together. */
interface EntitySource

/** An entity of the workspace model, read from a storage snapshot. */
interface WorkspaceEntity {
  val entitySource: EntitySource

  /** An entity being made or changed. */
  interface Builder<T : WorkspaceEntity> : WorkspaceEntity {
    override var entitySource: EntitySource
  }

  companion object {
    /** A child entity of the property's type seen as a property of its parent; null when the parent has none. */
    inline fun <reified C : WorkspaceEntity?> extension(): ReadOnlyProperty<WorkspaceEntity, C> {
      val childClass = (typeOf<C>().classifier as KClass<*>).java
      return ReadOnlyProperty { parent, _ ->
        val base = parent as WorkspaceEntityBase
        @Suppress("UNCHECKED_CAST")
        (base.snapshot as EntityStorageImpl).childOf(base.id, childClass) as C
      }
    }

    /** The child builder of that entity class seen as a property of its parent builder; setting it replaces the child. */
    fun <P : Builder<*>, C : Builder<*>> extensionBuilder(childClass: Class<out WorkspaceEntity>): ReadWriteProperty<P, C?> =
      object : ReadWriteProperty<P, C?> {
        override fun getValue(thisRef: P, property: KProperty<*>): C? {
          val parent = thisRef as ModifiableWorkspaceEntityBase<*, *>
          val storage = parent.diff as EntityStorageImpl? ?: return null
          @Suppress("UNCHECKED_CAST")
          return storage.childOf(parent.id, childClass)?.let { storage.builderOf((it as WorkspaceEntityBase).id) } as C?
        }

        override fun setValue(thisRef: P, property: KProperty<*>, value: C?) {
          val parent = thisRef as ModifiableWorkspaceEntityBase<*, *>
          val storage = parent.diff as EntityStorageImpl
          storage.childOf(parent.id, childClass)?.let { storage.removeEntity(it) }
          if (value == null) return
          val child = value as ModifiableWorkspaceEntityBase<*, *>
          val connection = child.connectionIdList().first { it.childClass == childClass && it.parentClass == parent.getEntityClass() }
          child.entityLinks[EntityLink(false, connection)] = thisRef
          storage.addEntity(value)
        }
      }
  }
}

/** The id of an entity in its storage. */
data class EntityId(val index: Int)

/** An entity found by a persistent name (a module by its name, say). */
interface SymbolicEntityId<E : WorkspaceEntity> {
  val presentableName: String
}

/** The generated code's entity type: makes the builders of its entities. */
abstract class EntityType<E : WorkspaceEntity, B : WorkspaceEntity.Builder<E>> {
  abstract val entityClass: Class<E>
  abstract val entityImplBuilderClass: Class<*>

  @Suppress("UNCHECKED_CAST")
  fun builder(): B = entityImplBuilderClass.getDeclaredConstructor().also { it.isAccessible = true }.newInstance() as B
}

/** The version of the entity code generator a builder was generated with. */
@Target(AnnotationTarget.CLASS)
annotation class GeneratedCodeApiVersion(val version: Int)

/** The version of the generated implementation. */
@Target(AnnotationTarget.CLASS)
annotation class GeneratedCodeImplVersion(val version: Int)

/** A link from a child entity class to its parent entity class. */
data class ConnectionId private constructor(val parentClass: Class<*>, val childClass: Class<*>, val connectionType: ConnectionType,
                                            val isParentNullable: Boolean) {
  enum class ConnectionType { ONE_TO_ONE, ONE_TO_MANY, ONE_TO_ABSTRACT_MANY, ABSTRACT_ONE_TO_ONE }

  companion object {
    @JvmStatic
    fun <P : WorkspaceEntity, C : WorkspaceEntity> create(parentClass: Class<P>, childClass: Class<C>, connectionType: ConnectionType,
                                                          isParentNullable: Boolean): ConnectionId =
      ConnectionId(parentClass, childClass, connectionType, isParentNullable)
  }
}
