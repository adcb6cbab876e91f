/*
 * Lets the user see and change the SQL resolve mode of the PSI file in the current action context.
 * The group holds one checkbox action per SqlFileResolveMode entry. Its update step labels the
 * group with the file's current mode, or hides the group when there is no file. getPopup builds a
 * description popup whose selector reads and writes the mode through DbSqlUtilCore and closes the
 * popup after a choice.
 */
package com.intellij.database.run.actions

import com.intellij.database.run.ui.DescriptionPopup
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.CheckboxAction
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.psi.PsiFile
import com.intellij.sql.psi.SqlFileResolveMode

class SetFileResolveModeActionGroup : CustomActionGroupWithPopup<PsiFile>() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  init {
    // Children follow the enum's declaration order, one checkbox for each mode.
    SqlFileResolveMode.entries.forEach { add(SetResolveModeAction(it)) }
  }

  override fun update(e: AnActionEvent) {
    val owner = getOwner(e)
    if (owner == null) {
      // Without a PSI file in the context there is no mode to show, so the whole group is hidden.
      e.presentation.isEnabledAndVisible = false
      return
    }

    val resolveMode = DbSqlUtilCore.getFileResolveMode(owner)
    e.presentation.setText(resolveMode.displayName)
  }

  override fun getOwner(e: AnActionEvent): PsiFile? {
    return e.getData(CommonDataKeys.PSI_FILE)
  }

  override fun getPopup(owner: PsiFile, context: DataContext): JBPopup {
    // This is declared before the selector so that select can close the popup, which is assigned
    // only after build returns.
    var popup: JBPopup? = null
    val actionSelector = object: DescriptionPopup.ItemSelector<SqlFileResolveMode> {
      override fun isSelected(item: SqlFileResolveMode): Boolean {
        return DbSqlUtilCore.getFileResolveMode(owner) == item
      }

      override fun select(item: SqlFileResolveMode, e: AnActionEvent) {
        DbSqlUtilCore.setFileResolveMode(owner, item)
        popup?.closeOk(null)
      }
    }
    popup = DescriptionPopup.ResolveModePopup(actionSelector).build(context)
    return popup
  }

  /**
   * Shows as checked when the file's mode equals this action's mode.
   */
  private class SetResolveModeAction(private val mode: SqlFileResolveMode)
    : CheckboxAction(mode.displayName, mode.description, null), DumbAware {

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }

    override fun isSelected(e: AnActionEvent): Boolean {
      val file = e.getData(CommonDataKeys.PSI_FILE) ?: return false
      return DbSqlUtilCore.getFileResolveMode(file) == mode
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      // Unchecking does nothing, so a mode changes only when another one is selected.
      if (!state) return
      val file = e.getData(CommonDataKeys.PSI_FILE) ?: return
      DbSqlUtilCore.setFileResolveMode(file, mode)
    }
  }
}
