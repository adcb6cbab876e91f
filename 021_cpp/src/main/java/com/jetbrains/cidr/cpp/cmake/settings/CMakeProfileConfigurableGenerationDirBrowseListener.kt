/*
 * Serves the generation directory's browse button. It derives the chooser's starting location from
 * the parent's effective generation directory for this profile, and turns a chosen folder back
 * into field text.
 */
package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

import java.io.File

/**
 * Browse listener for the generation directory: starts from the nearest existing directory
 * and returns paths relative to the project when the chosen directory is inside it.
 */
internal class CMakeProfileConfigurableGenerationDirBrowseListener(
  descriptor: FileChooserDescriptor,
  private val owner: CMakeProfileConfigurable,
  project: Project
) : TextBrowseFolderListener(descriptor, project) {
  override fun getInitialFile(): VirtualFile? {
    var dir: File? = owner.parent.getEffectiveGenerationDir(owner)
    // For a non-default project, the path climbs to its nearest existing ancestor. For example,
    // /p/build/debug with only /p present gives /p. A default project keeps the path unchanged.
    if (!owner.project.isDefault) {
      while (dir != null && !dir.exists()) {
        dir = dir.getParentFile()
      }
    }

    // If no path is configured or none of its ancestors exist, the workspace's effective content
    // root is used instead.
    return if (dir != null) VfsUtil.findFileByIoFile(dir, false) else owner.workspace.getEffectiveContentRoot()
  }

  override fun chosenFileToResultingText(chosenFile: VirtualFile): String {
    val chosenIoFile = VfsUtilCore.virtualToIoFile(chosenFile)

    val contentRoot = owner.workspace.getProjectPath().toFile()
    // The check is strict, so choosing the project path itself falls through to the superclass's
    // text instead of an empty relative path.
    if (FileUtil.isAncestor(contentRoot, chosenIoFile, true)) {
      val relPath = FileUtil.getRelativePath(contentRoot, chosenIoFile)
      if (relPath != null) {
        return relPath
      }
    }

    return super.chosenFileToResultingText(chosenFile)
  }
}
