package com.intellij.database.editor

import com.intellij.database.psi.DbElement
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Carries the database element whose DDL should be shown; the offset defaults to the file start.
 */
class OpenDdlFileDescriptor(
  project: Project,
  file: VirtualFile,
  val targetDbElement: DbElement,
  offset: Int = 0
) : OpenFileDescriptor(project, file, offset)
