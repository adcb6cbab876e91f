/*
 * EditorTextField over the given document, project and file type, editable and multi-line. Its
 * border update is replaced by a call to setupBorder with the editor.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField

class DapDebugProfileTypeCreateJsonTextFieldResultClosure(doc: Document?, project: Project, fileType: LanguageFileType) :
  EditorTextField(doc, project, fileType, false, false) {
  override fun updateBorder(editor: EditorEx) {
    setupBorder(editor)
  }
}
