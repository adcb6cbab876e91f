/*
 * Stamp function for a watched CMake file that looks up the file's PSI through a
 * File-to-VirtualFile map captured at construction.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import java.io.File

class CMakeWorkspaceWatcherWatchedFileStampFunction internal constructor(
  private val map: Map<File, VirtualFile>,
  private val file: File
) : CMakeWorkspaceWatcher.FileStampFunctionAdapter(true) {
  override fun getCMakeFile(project: Project): PsiFile? {
    // The file must be a key of the map, or this throws.
    val vf = map[file]!!
    // A virtual file that is no longer valid, such as a deleted one, yields null.
    if (vf.isValid()) {
      return createOrGetCMakeFile(project, vf)
    } else {
      return null
    }
  }
}
