/*
 * Adds completion buttons to an EditorTextField through ExtensionsHolder. The "choose" button
 * selects the whole text, puts the caret at the start and runs basic completion. The optional
 * "append" button makes sure the text ends with a space, moves the caret to the end and runs
 * completion there. If no completion session starts, an information hint appears. A client
 * property records whether the append button was installed, and isFullCompletion reads it back.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionService
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.hint.HintManager
import com.intellij.database.DatabaseBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ClientProperty
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.fields.ExtendableTextComponent.Extension

object ManualPopupButton {
  private val KEY = Key.create<Boolean>("ManualPopupButton.full")

  /**
   * Returns null when the editor has no project, so ExtensionsHolder skips this button.
   */
  private fun replaceExtension(editor: EditorEx): Extension? {
    val project = editor.project
    return if (project != null) replaceExtension(project, editor) else null
  }

  private fun replaceExtension(p: Project, editor: EditorEx): Extension {
    return Extension.create(AllIcons.General.ChevronDown, DatabaseBundle.message("ManualPopupButton.choose")) {
      // The whole text is selected and the caret is placed at offset 0 before completion is
      // invoked.
      editor.getSelectionModel().setSelection(0, editor.getDocument().getTextLength())
      editor.getCaretModel().moveToOffset(0)
      WriteIntentReadAction.run { invokeCompletion(p, editor) }
    }
  }

  private fun completeExtension(editor: EditorEx): Extension? {
    val project = editor.project
    return if (project != null) completeExtension(project, editor) else null
  }

  private fun completeExtension(p: Project, editor: EditorEx): Extension {
    return Extension.create(AllIcons.General.ChevronRight, DatabaseBundle.message("ManualPopupButton.append")) {
      val doc = editor.getDocument()
      // The space is added only when missing, inside a write command; for example "SELECT" becomes
      // "SELECT " and the caret then moves to offset 7.
      if (!StringUtil.endsWith(doc.getText(), " ")) {
        WriteCommandAction.writeCommandAction(p).run<RuntimeException>({ doc.insertString(doc.getTextLength(), " ") })
      }
      editor.getCaretModel().moveToOffset(doc.getTextLength())
      // The selection is collapsed at the end, so nothing is selected when completion runs.
      editor.getSelectionModel().setSelection(doc.getTextLength(), doc.getTextLength())
      WriteIntentReadAction.run { invokeCompletion(p, editor) }
    }
  }

  private fun invokeCompletion(p: Project, editor: EditorEx) {
    editor.getContentComponent().requestFocus()
    CodeCompletionHandlerBase.createHandler(CompletionType.BASIC).invokeCompletion(p, editor)
    // If no completion is active right after the call, the user gets a hint instead of nothing
    // happening.
    if (CompletionService.getCompletionService().getCurrentCompletion() == null) {
      HintManager.getInstance()
        .showInformationHint(editor, DatabaseBundle.message("ManualPopupButton.no.completion"))
    }
  }

  fun install(c: EditorTextField, appendBtn: Boolean) {
    if (appendBtn) {
      // The buttons are appended in this order, so "choose" sits before "append" in the widget
      // box.
      ExtensionsHolder.appendExtension(c, ::replaceExtension, ::completeExtension)
    }
    else {
      ExtensionsHolder.appendExtension(c, ::replaceExtension)
    }
    ClientProperty.put(c, KEY, appendBtn)
  }

  /**
   * Returns null for fields on which install was never called.
   */
  fun isFullCompletion(c: EditorTextField): Boolean? = ClientProperty.get(c, KEY)
}
