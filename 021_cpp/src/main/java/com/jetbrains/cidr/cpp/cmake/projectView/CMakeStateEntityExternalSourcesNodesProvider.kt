/*
 * Supplies each CMake state entity's CMakeLists directories as external source nodes. Their URLs
 * are resolved through the virtual file manager, and only the directories outside the workspace's
 * effective content root are kept.
 */
package com.jetbrains.cidr.cpp.cmake.projectView

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntity
import com.jetbrains.cidr.project.treeStructure.CidrExternalSourcesNodesProvider

class CMakeStateEntityExternalSourcesNodesProvider : CidrExternalSourcesNodesProvider<CMakeStateEntity> {
    override val entityClass: Class<CMakeStateEntity> = CMakeStateEntity::class.java

    override fun getExternalDirs(entity: CMakeStateEntity, project: Project): Collection<VirtualFile> {
        val vfm = VirtualFileManager.getInstance()
        val root = CMakeWorkspace.getInstance(project).getEffectiveContentRoot()
        // URLs that don't resolve are dropped. When there is no content root, every resolved
        // directory counts as external.
        return entity.cmakeListDirectories
            .mapNotNull { vfm.findFileByUrl(it.url) }
            .filter { root == null || !VfsUtilCore.isAncestor(root, it, false) }
    }
}
