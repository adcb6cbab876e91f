/*
 * Describes opening a table file in the composite editor and may carry an OpenDataFileDescriptor;
 * the secondary constructor takes the project and file from it and keeps it.
 */
package com.intellij.database.editor

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DatabaseCompositeTableEditorDescriptor(project: Project, file: VirtualFile) : OpenFileDescriptor(project, file) {
  internal var dataDescriptor: OpenDataFileDescriptor? = null

  constructor(dataDescriptor: OpenDataFileDescriptor) : this(dataDescriptor.project, dataDescriptor.file) {
    this.dataDescriptor = dataDescriptor
  }
}
