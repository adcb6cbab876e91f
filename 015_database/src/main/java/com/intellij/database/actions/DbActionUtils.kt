package com.intellij.database.actions

import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.psi.DbElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager

/** Editors the database actions write into. */
object DbActionUtils {
  /** The editor of the element's data source's console (reused when preferExisting, else a new console), opened and selected. */
  @JvmStatic
  fun findOrCreateEditor(element: DbElement, preferExisting: Boolean): Editor? {
    DatabaseEditorHelper.openConsoleFile(element, !preferExisting)
    return FileEditorManager.getInstance(element.project).selectedTextEditor
  }

  @JvmStatic
  fun moveCaretToEnd(editor: Editor) {
    editor.caretModel.moveToOffset(editor.document.textLength)
  }
}
