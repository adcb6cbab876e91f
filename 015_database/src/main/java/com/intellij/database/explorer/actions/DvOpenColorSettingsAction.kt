/*
 * Menu entry that opens the database explorer settings page. It is shown only when the new
 * settings UI flag is on, and in a context menu it uses a shorter label.
 */
package com.intellij.database.explorer.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.annotations.Nls

class DvOpenColorSettingsAction : DumbAwareAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val ok = DatabaseExplorerFlags.useNewSettingsUI()
    val p = e.presentation
    p.setEnabledAndVisible(ok)

    if (!ok) return
    // Other menu places keep the action's default text.
    if (e.isFromContextMenu) {
      @Nls val txt = DatabaseBundle.message("action.DatabaseView.SetColor.Settings.shortText")
      p.text = txt
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Without a project the click does nothing.
    ShowSettingsUtilImpl.showSettingsDialog(project, "database.explorer.settings", null)
  }
}
