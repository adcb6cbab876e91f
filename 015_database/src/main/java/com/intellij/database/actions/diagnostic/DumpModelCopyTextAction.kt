/*
 * Copies the text shown by a DumpModelDialog to the clipboard, and is offered only while the
 * dialog is ready and holds non-empty text.
 */
package com.intellij.database.actions.diagnostic

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import java.util.function.Supplier
import javax.swing.Icon

/**
 * Text and icon must be non-null, because a null for either throws at construction.
 */
class DumpModelCopyTextAction(
  private val dialog: DumpModelDialog,
  text: Supplier<String>?,
  icon: Icon?,
) : DumpModelDialog.RightDumbAwareAction(text!!, icon!!) {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  public override fun enabled(): Boolean {
    return dialog.ready && !dialog.text.isNullOrEmpty()
  }

  public override fun actionPerformed(e: AnActionEvent) {
    dialog.copyTextToClipboard()
  }
}
