package com.intellij.database.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.project.DumbAwareAction
import javax.swing.Icon

/** The explorer's refresh actions: they check the selection in the background and work in dumb mode. */
abstract class BaseRefreshAction(icon: Icon? = AllIcons.Actions.Refresh) : DumbAwareAction(icon) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
