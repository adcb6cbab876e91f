package com.intellij.database.editor

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * A distinct descriptor type lets handlers recognise a request to open the structure view.
 */
class OpenStructureFileDescriptor(
  project: Project,
  file: VirtualFile
) : OpenFileDescriptor(project, file)
