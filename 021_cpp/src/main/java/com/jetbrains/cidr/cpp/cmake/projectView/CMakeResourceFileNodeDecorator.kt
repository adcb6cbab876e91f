/*
 * Adds a source-root file layer to the project view icon of a file that the workspace file index
 * places in a file set carrying CMake resource-file custom data. Directories are skipped. Nodes
 * without a project, a virtual file or an icon keep their presentation unchanged.
 */
package com.jetbrains.cidr.cpp.cmake.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ProjectViewNodeDecorator
import com.intellij.ui.LayeredIcon
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndex
import com.jetbrains.cidr.cpp.cmake.workspace.index.CMakeResourceFileSourceData

class CMakeResourceFileNodeDecorator : ProjectViewNodeDecorator {
  override fun decorate(node: ProjectViewNode<*>, data: PresentationData) {
    val project = node.project ?: return
    val file = node.virtualFile ?: return
    if (file.isDirectory) return
    val sourceInfo = WorkspaceFileIndex.getInstance(project)
      .findFileSetWithCustomData(
        file,
        true,
        true,
        true,
        false,
        false,
        false,
        false,
        CMakeResourceFileSourceData::class.java
      )
    if (sourceInfo != null) {
      // With no base icon there is nothing to layer onto, so the presentation is left as is.
      val icon = data.getIcon(false) ?: return
      data.setIcon(LayeredIcon.layeredIcon(arrayOf(icon, AllIcons.Modules.SourceRootFileLayer)))
    }
  }
}
