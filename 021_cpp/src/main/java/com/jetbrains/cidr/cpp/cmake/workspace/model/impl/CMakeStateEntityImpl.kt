/*
 * Exposes a stored CMake state record as a read-only view over CMakeStateEntityData, linked
 * one-to-one to a parent ModuleEntity, and provides a Builder for creating or editing it. Each
 * property read on the view calls readField with the field name before returning the value from
 * the data object. The Builder keeps its data and the module link locally until applyToBuilder
 * attaches it to a MutableEntityStorage. After that, the module link is resolved through the
 * storage instrumentation. Setting either URL list, or editing it in place, runs an updater lambda
 * that marks the property as changed and, once the builder is attached, re-indexes the list.
 */
package com.jetbrains.cidr.cpp.cmake.workspace.model.impl

import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleEntityBuilder
import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.GeneratedCodeImplVersion
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.EntityLink
import com.intellij.platform.workspace.storage.impl.ModifiableWorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.containers.MutableWorkspaceList
import com.intellij.platform.workspace.storage.instrumentation.MutableEntityStorageInstrumentation
import com.intellij.platform.workspace.storage.instrumentation.getInstrumentation
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntity
import com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntityBuilder
import org.jetbrains.annotations.ApiStatus

@GeneratedCodeApiVersion(3)
@GeneratedCodeImplVersion(7)
@ApiStatus.Internal
class CMakeStateEntityImpl(private val dataSource: CMakeStateEntityData) :
  WorkspaceEntityBase(dataSource), CMakeStateEntity {

  private companion object {

    /**
     * Single connection between ModuleEntity as parent and CMakeStateEntity as child. The view,
     * the builder's module accessors and checkInitialization all use this id, so they resolve the
     * same link.
     */
    internal val MODULE_CONNECTION_ID: ConnectionId = ConnectionId.create(
      ModuleEntity::class.java, CMakeStateEntity::class.java, ConnectionId.ConnectionType.ONE_TO_ONE,
      false)

    /**
     * Returned by the connectionIdList of both the view and the builder, so both report the same
     * single connection.
     */
    private val connections = listOf(
      MODULE_CONNECTION_ID,
    )

  }

  /**
   * Resolves the parent through the snapshot using MODULE_CONNECTION_ID and throws instead of
   * returning null when no ModuleEntity parent is found.
   */
  override val module: ModuleEntity
    get() = snapshot.getInstrumentation().getParent(MODULE_CONNECTION_ID, this) as? ModuleEntity
                         ?: error("Parent module not found for CMakeStateEntity")

  override val cmakeListDirectories: List<VirtualFileUrl>
    get() {
      readField("cmakeListDirectories")
      return dataSource.cmakeListDirectories
    }

  override val resourceFiles: List<VirtualFileUrl>
    get() {
      readField("resourceFiles")
      return dataSource.resourceFiles
    }

  override val entitySource: EntitySource
    get() {
      readField("entitySource")
      return dataSource.entitySource
    }


  override fun connectionIdList(): List<ConnectionId> {
    return connections
  }


  /**
   * Wraps a CMakeStateEntityData that holds all field values. The internal no-argument constructor
   * starts from empty data, which checkInitialization will reject until every required field is
   * set.
   */
  class Builder(result: CMakeStateEntityData?) : ModifiableWorkspaceEntityBase<CMakeStateEntity, CMakeStateEntityData>(
    result), CMakeStateEntityBuilder {
    internal constructor() : this(CMakeStateEntityData())

    /**
     * A builder that already has storage may only be reapplied to a storage that contains its
     * entity. In that case only diff is swapped and nothing is re-added or re-checked. Any other
     * storage is an error.
     */
    override fun applyToBuilder(builder: MutableEntityStorage) {
      if (this.diff != null) {
        if (existsInBuilder(builder)) {
          this.diff = builder
          return
        }
        else {
          error("Entity CMakeStateEntity is already created in a different builder")
        }
      }
      this.diff = builder
      addToBuilder()
      this.id = getEntityData().createEntityId()
      this.currentEntityData = null
      // Lists assigned while the builder was detached were not indexed, because the updaters skip
      // indexing when diff is null. They are indexed here instead, at attach time.
      index(this, "cmakeListDirectories", this.cmakeListDirectories)
      index(this, "resourceFiles", this.resourceFiles)
      // Process linked entities that are connected without a builder
      processLinkedEntities(builder)
      // Runs last, so a missing field is only reported after the entity has already been added to
      // the storage.
      checkInitialization()
    }

    /**
     * Requires entitySource, the module link and both lists. The module is looked up in storage
     * when attached, and otherwise in entityLinks under the false-keyed entry, which the module
     * setter fills with this builder's parent.
     */
    private fun checkInitialization() {
      val _diff = diff
      if (!getEntityData().isEntitySourceInitialized()) {
        error("Field WorkspaceEntity#entitySource should be initialized")
      }
      if (_diff != null) {
        if (_diff.getInstrumentation().getParentBuilder(MODULE_CONNECTION_ID, this) == null) {
          error("Field CMakeStateEntity#module should be initialized")
        }
      }
      else {
        if ((this.entityLinks[EntityLink(false, MODULE_CONNECTION_ID)] == null)) {
          error("Field CMakeStateEntity#module should be initialized")
        }
      }
      if (!getEntityData().isCmakeListDirectoriesInitialized()) {
        error("Field CMakeStateEntity#cmakeListDirectories should be initialized")
      }
      if (!getEntityData().isResourceFilesInitialized()) {
        error("Field CMakeStateEntity#resourceFiles should be initialized")
      }
    }

    override fun connectionIdList(): List<ConnectionId> {
      return CMakeStateEntityImpl.connections
    }

    /**
     * Removes the update actions from both lists, so later in-place edits to them no longer
     * re-index or mark properties as changed.
     */
    override fun afterModification() {
      val collection_cmakeListDirectories = getEntityData().cmakeListDirectories
      if (collection_cmakeListDirectories is MutableWorkspaceList<*>) {
        (collection_cmakeListDirectories as MutableWorkspaceList<*>).cleanModificationUpdateAction()
      }
      val collection_resourceFiles = getEntityData().resourceFiles
      if (collection_resourceFiles is MutableWorkspaceList<*>) {
        (collection_resourceFiles as MutableWorkspaceList<*>).cleanModificationUpdateAction()
      }
    }

// Relabeling code, move information from dataSource to this builder
    override fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?) {
      // The cast throws if the source is not a CMakeStateEntity. Only values that differ are
      // reassigned, which records just those properties as changed. The lists are copied with
      // toMutableList so this builder does not share the source's list.
      dataSource as CMakeStateEntity
      if (this.entitySource != dataSource.entitySource) this.entitySource = dataSource.entitySource
      if (this.cmakeListDirectories != dataSource.cmakeListDirectories) this.cmakeListDirectories = dataSource.cmakeListDirectories.toMutableList()
      if (this.resourceFiles != dataSource.resourceFiles) this.resourceFiles = dataSource.resourceFiles.toMutableList()
      updateChildToParentReferences(parents)
    }


    override var entitySource: EntitySource
      get() {
        return getEntityData().entitySource
      }
      set(value) {
        checkModificationAllowed()
        getEntityData(true).entitySource = value
        changedProperty.add("entitySource")

      }

    /**
     * When attached, the storage parent is tried first and then the local link. When detached,
     * only the local link is checked. If neither yields a ModuleEntityBuilder, the getter throws.
     */
    override var module: ModuleEntityBuilder
      get() {
        val _diff = diff
        return if (_diff != null) {
          (_diff as MutableEntityStorageInstrumentation).getParentBuilder(MODULE_CONNECTION_ID, this) as? ModuleEntityBuilder
                ?: (this.entityLinks[EntityLink(false, MODULE_CONNECTION_ID)] as? ModuleEntityBuilder)
                ?: error("module is null for CMakeStateEntity")
        }
        else {
          this.entityLinks[EntityLink(false, MODULE_CONNECTION_ID)] as? ModuleEntityBuilder
                ?: error("module is null for CMakeStateEntity")
        }
      }
      set(value) {
        checkModificationAllowed()
        val _diff = diff
        // This builder is attached but the new module builder is not. The module first gets a
        // true-keyed link back to this child and is then added to the same storage.
        if (_diff != null && value is ModifiableWorkspaceEntityBase<*, *> && value.diff == null) {
          value.entityLinks[EntityLink(true, MODULE_CONNECTION_ID)] = this
          _diff.addEntity(value)
        }
        // The parent-child link is made through storage only when this builder is attached and the
        // module is either a stored entity or a builder that has its own storage.
        if (_diff != null && (value !is ModifiableWorkspaceEntityBase<*, *> || value.diff != null)) {
          _diff.getInstrumentation().addChild(MODULE_CONNECTION_ID, value, this)
        }
        else {
          // Otherwise the link lives only in entityLinks. The module's true-keyed entry points to
          // this child, and this builder's false-keyed entry points to the module.
          if (value is ModifiableWorkspaceEntityBase<*, *>) {
            value.entityLinks[EntityLink(true, MODULE_CONNECTION_ID)] = this
          }
          // else you're attaching a new entity to an existing entity that is not modifiable
          this.entityLinks[EntityLink(false, MODULE_CONNECTION_ID)] = value
        }
        changedProperty.add("module")
      }

    /**
     * Marks the property as changed every time it runs, but indexes only while attached. Lists
     * edited before attachment are indexed later in applyToBuilder.
     */
    private val cmakeListDirectoriesUpdater: (value: List<VirtualFileUrl>) -> Unit = { value ->
      val _diff = diff
      if (_diff != null) index(this, "cmakeListDirectories", value)
      changedProperty.add("cmakeListDirectories")
    }
    override var cmakeListDirectories: MutableList<VirtualFileUrl>
      get() {
        val collection_cmakeListDirectories = getEntityData().cmakeListDirectories
        // A list that is not a MutableWorkspaceList cannot carry an update action, so it is
        // returned without a hook.
        if (collection_cmakeListDirectories !is MutableWorkspaceList) return collection_cmakeListDirectories as MutableList<VirtualFileUrl>
        // When attached, the hook is installed only while modification is allowed and is cleared
        // otherwise. When detached, it is always installed.
        if (diff != null) {
          if (modifiable.get()) {
            collection_cmakeListDirectories.setModificationUpdateAction(cmakeListDirectoriesUpdater)
          }
          else {
            collection_cmakeListDirectories.cleanModificationUpdateAction()
          }
        }
        else {
          collection_cmakeListDirectories.setModificationUpdateAction(cmakeListDirectoriesUpdater)
        }
        return collection_cmakeListDirectories
      }
      set(value) {
        checkModificationAllowed()
        getEntityData(true).cmakeListDirectories = value
        // A freshly assigned list carries no hook, so the updater is run once directly to record
        // the change.
        cmakeListDirectoriesUpdater.invoke(value)
      }

    private val resourceFilesUpdater: (value: List<VirtualFileUrl>) -> Unit = { value ->
      val _diff = diff
      if (_diff != null) index(this, "resourceFiles", value)
      changedProperty.add("resourceFiles")
    }
    /**
     * Follows the same hook and updater rules as cmakeListDirectories, applied to resourceFiles.
     */
    override var resourceFiles: MutableList<VirtualFileUrl>
      get() {
        val collection_resourceFiles = getEntityData().resourceFiles
        if (collection_resourceFiles !is MutableWorkspaceList) return collection_resourceFiles as MutableList<VirtualFileUrl>
        if (diff != null) {
          if (modifiable.get()) {
            collection_resourceFiles.setModificationUpdateAction(resourceFilesUpdater)
          }
          else {
            collection_resourceFiles.cleanModificationUpdateAction()
          }
        }
        else {
          collection_resourceFiles.setModificationUpdateAction(resourceFilesUpdater)
        }
        return collection_resourceFiles
      }
      set(value) {
        checkModificationAllowed()
        getEntityData(true).resourceFiles = value
        resourceFilesUpdater.invoke(value)
      }

    override fun getEntityClass(): Class<CMakeStateEntity> = CMakeStateEntity::class.java
  }
}
