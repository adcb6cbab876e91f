/*
 * A refresh action that asks the owning DumpModelDialog to rebuild its document.
 */
package com.intellij.database.actions.diagnostic

import com.intellij.ide.actions.RefreshAction
import com.intellij.openapi.actionSystem.AnActionEvent
import java.util.function.Supplier
import javax.swing.Icon

class DumpModelRefreshAction(private val dialog: DumpModelDialog, text: Supplier<String>?, description: Supplier<String>?, icon: Icon?) : RefreshAction(text, description, icon) {

  /**
   * The action is enabled only while the dialog is ready, and enablement mirrors that flag on
   * every update.
   */
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = dialog.ready
  }

  override fun actionPerformed(e: AnActionEvent) {
    dialog.populateDocument()
  }
}
