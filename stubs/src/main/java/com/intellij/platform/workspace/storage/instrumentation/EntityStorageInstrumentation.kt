// Stand-in for the host platform: what the generated entity code asks of a storage (entities by id, parents, children).
package com.intellij.platform.workspace.storage.instrumentation

import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.EntityId
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity

@RequiresOptIn
annotation class EntityStorageInstrumentationApi

interface EntityStorageInstrumentation : EntityStorage {
  /** The entity object of that id, made once by newInstance. */
  fun <E : WorkspaceEntity> initializeEntity(entityId: EntityId, newInstance: () -> E): E

  fun getParent(connectionId: ConnectionId, child: WorkspaceEntity): WorkspaceEntity?
}

interface MutableEntityStorageInstrumentation : MutableEntityStorage, EntityStorageInstrumentation {
  fun getParentBuilder(connectionId: ConnectionId, child: WorkspaceEntity.Builder<*>): WorkspaceEntity.Builder<*>?

  fun addChild(connectionId: ConnectionId, parent: WorkspaceEntity.Builder<*>?, child: WorkspaceEntity.Builder<*>)
}

fun EntityStorage.getInstrumentation(): EntityStorageInstrumentation = this as EntityStorageInstrumentation

fun MutableEntityStorage.getInstrumentation(): MutableEntityStorageInstrumentation = this as MutableEntityStorageInstrumentation
