/*
 * Descriptor for opening a structure file; it adds nothing to OpenFileDescriptor.
 */
package com.intellij.database.editor

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class OpenStructureFileDescriptor(project: Project, file: VirtualFile): OpenFileDescriptor(project, file)
