// Stand-in for the host platform: the files the workspace model's entities make part of the project, as the registered
// file index contributors give them (asked on each lookup).
package com.intellij.workspaceModel.core.fileIndex

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

enum class WorkspaceFileKind { CONTENT, CONTENT_NON_INDEXABLE, EXTERNAL, EXTERNAL_SOURCE, CUSTOM }

/** What a contributor attaches to a file set. */
interface WorkspaceFileSetData

interface WorkspaceFileSet {
  val root: VirtualFileUrl
  val kind: WorkspaceFileKind
}

interface WorkspaceFileSetWithCustomData<D : WorkspaceFileSetData> : WorkspaceFileSet {
  val data: D
}

interface WorkspaceFileSetRegistrar {
  fun registerFileSet(root: VirtualFileUrl, kind: WorkspaceFileKind, entity: WorkspaceEntity, customData: WorkspaceFileSetData?)
}

/** Gives the file sets of an entity class's entities (registered as workspaceModel.fileIndexContributor). */
interface WorkspaceFileIndexContributor<E : WorkspaceEntity> {
  val entityClass: Class<E>

  fun registerFileSets(entity: E, registrar: WorkspaceFileSetRegistrar, storage: EntityStorage)

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName.create<WorkspaceFileIndexContributor<*>>("com.intellij.workspaceModel.fileIndexContributor")
  }
}

@Service(Service.Level.PROJECT)
class WorkspaceFileIndex(private val project: Project) {
  private class FileSet<D : WorkspaceFileSetData>(override val root: VirtualFileUrl, override val kind: WorkspaceFileKind,
                                                 override val data: D) : WorkspaceFileSetWithCustomData<D>

  /** The set of the file (its root the file or a folder above it) of an included kind whose data is of that class. */
  fun <D : WorkspaceFileSetData> findFileSetWithCustomData(file: VirtualFile, honorExclusion: Boolean, includeContentSets: Boolean,
                                                           includeContentNonIndexableSets: Boolean, includeExternalSets: Boolean,
                                                           includeExternalSourceSets: Boolean, includeCustomKindSets: Boolean,
                                                           includeGeneratedSets: Boolean, customDataClass: Class<out D>): WorkspaceFileSetWithCustomData<D>? {
    val kinds = listOfNotNull(WorkspaceFileKind.CONTENT.takeIf { includeContentSets },
                              WorkspaceFileKind.CONTENT_NON_INDEXABLE.takeIf { includeContentNonIndexableSets },
                              WorkspaceFileKind.EXTERNAL.takeIf { includeExternalSets },
                              WorkspaceFileKind.EXTERNAL_SOURCE.takeIf { includeExternalSourceSets },
                              WorkspaceFileKind.CUSTOM.takeIf { includeCustomKindSets })
    val storage = WorkspaceModel.getInstance(project).currentSnapshot
    var found: WorkspaceFileSetWithCustomData<D>? = null
    val registrar = object : WorkspaceFileSetRegistrar {
      override fun registerFileSet(root: VirtualFileUrl, kind: WorkspaceFileKind, entity: WorkspaceEntity, customData: WorkspaceFileSetData?) {
        if (found != null || kind !in kinds || !customDataClass.isInstance(customData)) return
        if (file.url == root.url || file.url.startsWith(root.url.trimEnd('/') + "/")) found = FileSet(root, kind, customDataClass.cast(customData))
      }
    }
    for (contributor in WorkspaceFileIndexContributor.EP_NAME.extensionList) {
      @Suppress("UNCHECKED_CAST")
      contributor as WorkspaceFileIndexContributor<WorkspaceEntity>
      storage.entities(contributor.entityClass).forEach { contributor.registerFileSets(it, registrar, storage) }
    }
    return found
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): WorkspaceFileIndex = project.service()
  }
}
