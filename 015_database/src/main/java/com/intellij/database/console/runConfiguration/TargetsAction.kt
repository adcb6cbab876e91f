/*
 * Toolbar action that offers the editor's recently used targets in a popup and passes the chosen
 * one to the editor. update enables the action only when the LRU list for editor.LRU_KEY has
 * names. actionPerformed turns each name into a Target and resolves it against the project's data
 * source storage. It drops the items whose data source does not resolve, then shows a
 * TargetsPopupStep at the best location for the event.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.actions.DatabaseViewActions
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationOptions.Target
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationSettingsEditor.TargetItem
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.JBPopupFactory

import javax.swing.Icon

class TargetsAction(private val editor: DatabaseScriptRunConfigurationSettingsEditor, text: String, icon: Icon) : DumbAwareAction(text, null, icon) {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val actualNames = DatabaseViewActions.getLRUNames(editor.project, editor.LRU_KEY)
    presentation.isEnabled = actualNames.isNotEmpty()
  }

  override fun actionPerformed(e: AnActionEvent) {
    val names = DatabaseViewActions.getLRUNames(editor.project, editor.LRU_KEY)
    val storage = DataSourceStorage.getProjectStorage(editor.project)
    val items = names.asSequence()
      .map {
        // Names are split at the first slash: "db/a/b" gives Target("db", "a/b"), and a name
        // without a slash gives Target(name, null).
        val idx = it.indexOf('/')
        val target = if (idx == -1) Target(it, null) else Target(it.substring(0, idx), it.substring(idx + 1))
        TargetItem(storage, target)
      }
      .filter { it.ds != null }
      .toList()
    val templateText = templateText
    JBPopupFactory.getInstance().createListPopup(TargetsPopupStep(items, editor, templateText)).show(JBPopupFactory.getInstance().guessBestPopupLocation(this, e))
  }
}
